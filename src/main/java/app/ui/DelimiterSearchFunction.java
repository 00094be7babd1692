/*
 * Finds the first place, at or after a start index, where any string from a delimiter list occurs
 * in a character sequence. It returns a pair of (index, matched length), or null when nothing
 * matches. A single case-sensitive delimiter takes a direct indexOf search. Any other case checks
 * each position in turn and tries the delimiters in list order, so at a given position the earlier
 * list entry wins even when a later one is longer.
 */
package app.ui;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class DelimiterSearchFunction extends LambdaBase implements PairMapper<CharSequence, Integer, DialogOption<? extends Integer, ? extends Integer>> {

    public final List<String> delimiters;
    public final boolean ignoreCase;

    public DelimiterSearchFunction(List<String> delimiters, boolean ignoreCase) {
        this.delimiters = delimiters;
        this.ignoreCase = ignoreCase;
    }

    @Override
    public final DialogOption map(Object obj, Object obj2) {
        CharSequence charSequence = (CharSequence) obj;
        int startIndex = ((Number) obj2).intValue();
        Intrinsics.checkNotNullParameter(charSequence, "$this$$receiver");
        boolean ignoreCase = this.ignoreCase;
        List<String> list = this.delimiters;
        DialogOption dialogOption = null;
        // Fast path: exactly one delimiter and case-sensitive matching.
        if (!ignoreCase && list.size() == 1) {
            int size = list.size();
            if (size == 0) {
                throw new NoSuchElementException("List is empty.");
            }
            if (size != 1) {
                throw new IllegalArgumentException("List has more than one element.");
            }
            String string = list.get(0);
            int index = StringUtils.indexOf(charSequence, string, startIndex, false);
            if (index >= 0) {
                dialogOption = new DialogOption(Integer.valueOf(index), string);
            }
        } else {
            // A negative start is clamped to 0.
            int start = startIndex < 0 ? 0 : startIndex;
            // The range runs up to length inclusive, so the last position checked is just past the
            // end, where only an empty delimiter can match.
            IntProgression range = new IntRange(start, charSequence.length(), 1);
            Object obj3 = null;
            // Plain Strings are compared with String.regionMatches through regionMatchesAt; other
            // CharSequence types go through StringUtils.regionMatchesImpl.
            if (charSequence instanceof String) {
                int i = start;
                int i2 = range.last;
                // A start beyond the text length leaves the range empty, and null is returned at
                // once.
                if (i <= i2) {
                    while (true) {
                        Iterator<String> it = list.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            Object next = it.next();
                            String str = (String) next;
                            String str2 = (String) charSequence;
                            // Compares the whole delimiter, from offset 0, against the text at
                            // position i. Example: text "a,b;c", delimiters [";", ","], start 0:
                            // position 0 matches neither, position 1 matches "," and the result
                            // becomes (1, ",").
                            if (StringExtensions.regionMatchesAt(0, i, str.length(), str, str2, ignoreCase)) {
                                obj3 = next;
                                break;
                            }
                        }
                        String str3 = (String) obj3;
                        if (str3 != null) {
                            dialogOption = new DialogOption(Integer.valueOf(i), str3);
                            break;
                        }
                        if (i == i2) {
                            break;
                        }
                        i++;
                    }
                } else {
                    return null;
                }
            } else {
                int i3 = start;
                int i4 = range.last;
                if (i3 <= i4) {
                    while (true) {
                        Iterator<String> it2 = list.iterator();
                        while (true) {
                            if (!it2.hasNext()) {
                                break;
                            }
                            Object next2 = it2.next();
                            String str4 = (String) next2;
                            if (StringUtils.regionMatchesImpl(str4, 0, charSequence, i3, str4.length(), ignoreCase)) {
                                obj3 = next2;
                                break;
                            }
                        }
                        String str5 = (String) obj3;
                        if (str5 != null) {
                            dialogOption = new DialogOption(Integer.valueOf(i3), str5);
                            break;
                        }
                        if (i3 == i4) {
                            break;
                        }
                        i3++;
                    }
                } else {
                    return null;
                }
            }
        }
        // The matched string is swapped for its length, so the example above returns (1, 1).
        return dialogOption == null ? null : new DialogOption(dialogOption.first, Integer.valueOf(((String) dialogOption.second).length()));
    }
}
