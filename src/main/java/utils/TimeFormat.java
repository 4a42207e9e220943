/*
 * Static helpers that pass numbers to String.format.
 */
package utils;

public class TimeFormat {
    public static String formatMinutesSeconds(float duration) {
        // Floors to whole seconds, then splits into minutes and leftover seconds; 125.7 gives 2
        // and 5.
        long currentDuration = (int) Math.floor(duration);
        long min = currentDuration / 60;
        long sec = (currentDuration - 60 * min);
        return String.format("", min, sec);
    }
    public static String formatLong(long number) {
        return String.format("", number);
    }
}
