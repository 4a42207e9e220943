/*
 * Splits text at the last space at or before a maximum length into a first line and a remainder,
 * dropping that space; text that fits becomes the whole first line with an empty remainder. wrap
 * must run before the getters, and when no split exists it returns false and the getters keep
 * earlier results.
 */
package utils;

public class LineWrapper {
    private String text;
    private int splitIndex = -1;
    private String firstLine;
    private String remainder;
    private boolean wrapped = false;

    private boolean splitLine(int maxLineLength) {
        String currentChar;

        this.wrapped = false;
        // a split from an earlier call must not be reused
        this.splitIndex = -1;

        if (text.length() <= maxLineLength) {
            this.firstLine = this.text;
            this.remainder = "";
            this.wrapped = true;

            return true;
        }

        int currentSplit = maxLineLength;

        // Scans back from maxLineLength to index 1, never 0; example: "hello world" with 8 finds
        // the space at 5, giving "hello" and "world".
        while (currentSplit > 0) {
            currentChar = text.substring(currentSplit, currentSplit + 1);
            if (0 == currentChar.compareTo(" ")) {
                this.splitIndex = currentSplit;
                break;
            }

            currentSplit--;
        }

        if (-1 != this.splitIndex) {
            this.firstLine = text.substring(0, this.splitIndex);
            this.remainder = text.substring(this.splitIndex + 1);
            this.wrapped = true;
        } else {
            this.wrapped = false;
        }

        return this.wrapped;
    }

    public boolean wrap(String text, int maxLineLength) {
        this.text = text;
        return this.splitLine(maxLineLength);
    }

    public String getFirstLine() {
        return firstLine;
    }

    public String getRemainder() {
        return remainder;
    }
}
