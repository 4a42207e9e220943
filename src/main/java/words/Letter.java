package words;

/**
 * One key of the on-screen keyboard: its letter and whether it can be pressed.
 */
public class Letter {
    public enum LetterState {Enabled, Disabled, Used}

    public final String letter;
    private LetterState state = LetterState.Enabled;

    public Letter(char letter) {
        this.letter = String.valueOf(letter);
    }

    public LetterState getState() {
        return state;
    }
}
