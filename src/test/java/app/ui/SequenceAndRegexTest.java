/*
 * Exercises the lazy sequence chain and the regex and delimiter helpers: a source is mapped,
 * filtered and collected through ResultIterable; RegexMatchTask yields a first match whose next()
 * walks the rest; DelimiterSearchFunction reports the earliest delimiter from a start index.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;

public class SequenceAndRegexTest {
    @Test
    public void mapsFiltersAndDropsRepeats() {
        TypedIterable<String> source = () -> Arrays.asList("a", "bb", "a", "ccc", "bb", "d").iterator();
        // Lengths come out as 1, 2, 1, 3, 2, 1.
        MappedSequence<String, Integer> lengths = new MappedSequence<>(source, String::length);
        // With expected false the predicate's matches are the ones dropped.
        FilteringSequence<Integer> notThree = new FilteringSequence<>(lengths, false, (Transformer<Integer, Boolean>) n -> n == 3);
        List<Object> out = new ArrayList<>();
        new ResultIterable<Integer, Integer>(notThree).iterator().forEachRemaining(out::add);
        // After dropping 3 the filter yields 1, 2, 1, 2, 1, and ResultIterable keeps only the
        // first of each, giving 1, 2.
        assertEquals(Arrays.asList(1, 2), out);
        // A second pass runs the whole chain again.
        out.clear();
        new ResultIterable<Integer, Integer>(notThree).iterator().forEachRemaining(out::add);
        assertEquals(Arrays.asList(1, 2), out);
    }

    @Test
    public void stepsThroughMatchesWithTheirGroups() {
        RegexMatchResult match = (RegexMatchResult) new RegexMatchTask(Pattern.compile("(\\d+)x(\\d+)?"), "1x2 30x", 0).compute();
        assertEquals("1x2", match.getValue());
        // Group 0 is the whole match, followed by the capture groups in order.
        assertEquals(Arrays.asList("1x2", "1", "2"), match.groups());
        match = match.next();
        assertEquals("30x", match.getValue());
        // A group that took no part reads as empty text.
        assertEquals("", match.groups().get(2));
        assertNull(match.next());
    }

    @Test
    public void emptyMatchesAdvanceOneCharacter() {
        RegexMatchResult match = (RegexMatchResult) new RegexMatchTask(Pattern.compile("a*"), "ba", 0).compute();
        List<String> found = new ArrayList<>();
        for (; match != null; match = match.next()) {
            found.add(match.getValue());
        }
        // The empty match at 0 is followed by a move to index 1, where a matches; at the end of
        // the input, index 2, one more empty match is found, then next() returns null.
        assertEquals(Arrays.asList("", "a", ""), found);
    }

    @Test
    public void findsTheEarliestDelimiter() {
        DelimiterSearchFunction search = new DelimiterSearchFunction(Arrays.asList(", ", ";"), false);
        // Searched from 0, the semicolon at index 3 comes before the comma-space at 5; the
        // expected pair 3, 1 matches its index and length.
        assertEquals(new DialogOption<>(3, 1), search.map("abc;d, e", 0));
        assertEquals(new DialogOption<>(5, 2), search.map("abc;d, e", 4));
        assertNull(search.map("abc", 0));
    }
}
