/*
 * Interface for one regex match that gives its matched text and can produce the next match.
 */
package app.ui;

public interface MatchIterator {
    String getValue();

    RegexMatchResult next();
}
