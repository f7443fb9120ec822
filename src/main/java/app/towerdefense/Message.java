/*
 * Stores a message's text together with a line array and a separately given line count.
 */
package app.towerdefense;

public final class Message {
    String text;
    String[] lines;
    int lineCount;

    public Message(GameScreen2 screen, String text, String[] lines, int lineCount) {
        // A space is appended, so "Hi" is stored as "Hi ".
        this.text = new StringBuffer().append(text).append(" ").toString();
        this.lines = lines;
        this.lineCount = lineCount;
    }
}
