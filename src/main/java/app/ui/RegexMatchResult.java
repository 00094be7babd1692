/*
 * Wraps a java.util.regex Matcher that sits on one match, together with the input it searched.
 * groups() exposes that match's groups as a cached read-only list that reads the matcher on each
 * access. getValue returns the whole match. next builds a new matcher on the same pattern and
 * input and asks MathUtils.findMatch for the following match, or returns null once past the end.
 */
package app.ui;

import java.util.List;
import java.util.regex.Matcher;

public final class RegexMatchResult implements MatchIterator {
    public final Matcher matcher;

    public final String input;

    public ReadOnlyListBase groupValues;

    public RegexMatchResult(Matcher matcher, String input) {
        this.matcher = matcher;
        this.input = input;
    }

    public final List<String> groups() {
        // Built on first call and cached; the list copies nothing, and each get reads
        // this.matcher.
        if (this.groupValues == null) {
            this.groupValues = new ReadOnlyListBase() {
                @Override
                public final int getSize() {
                    // Group 0 is the whole match, hence the +1; a pattern with 2 capture groups
                    // gives size 3.
                    return RegexMatchResult.this.matcher.groupCount() + 1;
                }

                @Override
                public final Object get(int index) {
                    String group = RegexMatchResult.this.matcher.group(index);
                    // A group that did not take part in the match is reported as an empty string
                    // instead of null.
                    return group == null ? "" : group;
                }

                @Override
                public final int lastIndexOf(Object element) {
                    // Every element is a String, so any other argument is answered at once without
                    // a search.
                    if (!(element instanceof String)) {
                        return -1;
                    }
                    return super.lastIndexOf((String) element);
                }

                @Override
                public final int indexOf(Object element) {
                    if (!(element instanceof String)) {
                        return -1;
                    }
                    return super.indexOf((String) element);
                }

                @Override
                public final boolean contains(Object element) {
                    if (!(element instanceof String)) {
                        return false;
                    }
                    return super.contains((String) element);
                }
            };
        }
        ReadOnlyListBase list = this.groupValues;
        return list;
    }

    @Override
    public final String getValue() {
        String group = this.matcher.group();
        return group;
    }

    @Override
    public final RegexMatchResult next() {
        Matcher matcher = this.matcher;
        // An empty match advances by one character so the search cannot stall.
        int i = matcher.end() + (matcher.end() == matcher.start() ? 1 : 0);
        String str = this.input;
        // i equal to the length is still allowed, so an empty match at the very end can be found.
        // For input length 5 and an empty match at 5, i becomes 6 and null is returned.
        if (i <= str.length()) {
            // A fresh matcher keeps this one on its current match, so groups() and getValue stay
            // valid.
            Matcher matcher2 = matcher.pattern().matcher(str);
            return MathUtils.findMatch(matcher2, i, str);
        }
        return null;
    }
}
