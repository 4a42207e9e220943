/*
 * Holds one keyboard letter as a one-character string, with its vowel flag, a state, and a
 * separate used flag.
 */
package words;

/**
 * One key of the on-screen keyboard: its letter and whether it can be pressed.
 */
public class Letter {
    public enum LetterState {Enabled, Disabled, Used}

    public final String letter;
    private final boolean vowel;
    /**
     * Every letter starts Enabled.
     */
    private LetterState state = LetterState.Enabled;
    /**
     * Only markUsed sets this, and nothing clears it. It is kept apart from state, so setting
     * state to Used does not set it.
     */
    private boolean used;

    public Letter(char letter, boolean vowel) {
        this.letter = String.valueOf(letter);
        this.vowel = vowel;
    }

    public boolean isVowel() {
        return vowel;
    }

    public void setState(LetterState state) {
        this.state = state;
    }

    public void markUsed() {
        used = true;
    }

    public boolean isUsed() {
        return used;
    }

    public LetterState getState() {
        return state;
    }
}
