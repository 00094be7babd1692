package app.ui;

import java.util.regex.Matcher;

/**
 * Lazily runs one regex match, so callers can defer it until the value is needed.
 */
public final class RegexMatchTask extends LambdaBase implements Producer {
    public final CompiledRegex pattern;
    public final String input;
    public final int group;

    public RegexMatchTask(CompiledRegex pattern, String input, int group) {
        this.pattern = pattern;
        this.input = input;
        this.group = group;
    }

    @Override
    public final Object compute() {
        CompiledRegex regex = this.pattern;
        String str = this.input;
        Matcher matcher = regex.pattern.matcher(str);
        Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
        // The group index and the original input are passed so the helper can pull the captured
        // text out of the same string that was matched.
        return MathUtils.findMatch(matcher, this.group, str);
    }
}
