/*
 * Deferred regex lookup: compute builds a matcher over input and returns whatever
 * MathUtils.findMatch gives for the stored group.
 */
package app.ui;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexMatchTask extends LambdaBase implements Producer {
    public final Pattern pattern;
    public final String input;
    public final int group;

    public RegexMatchTask(Pattern pattern, String input, int group) {
        this.pattern = pattern;
        this.input = input;
        this.group = group;
    }

    @Override
    public final Object compute() {
        Pattern regex = this.pattern;
        String str = this.input;
        Matcher matcher = regex.matcher(str);
        // Checks that the matcher is non-null before it is used.
        Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
        return MathUtils.findMatch(matcher, this.group, str);
    }
}
