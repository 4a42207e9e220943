/*
 * Builds one touchable key per letter of a WordData for the given language, placing each key where
 * its scene object sits, then sizes the group to enclose them and sets up a two-state machine. A
 * press counts only in WaitingInput on a letter that isn't Disabled, and it switches the state to
 * Idle before notifying the LetterPressListener, so one press is taken until WaitingInput is set
 * again. Key images are looked up by a language-specific id first and a language-less id second.
 * VowelKeys changes the state of unused vowels across all keys.
 */
package app.zenvivel;

import java.util.Iterator;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import words.Letter;
import words.WordData;
import com.badlogic.gdx.graphics.g2d.Batch;
import net.soltelix.libgdxutil.game.Scene;
import net.soltelix.libgdxutil.game.SceneObject;
import statemachine.StateNode;
import statemachine.StateStack;

public class LetterPuzzleActor extends Group {
    public enum PuzzleState {
        Idle,
        WaitingInput,
    }

    public interface LetterPressListener {
        void onLetterPressed(Letter letter);
    }

    public final WordData wordData;
    public final VowelKeys vowelKeys = new VowelKeys();
    private final Scene assets;
    private final LetterPressListener listener;
    private StateNode<PuzzleState> currentState;
    /**
     * Every state entered, starting with Idle; only appended to, and printed in the exception
     * setState throws.
     */
    private StateStack<StateNode<PuzzleState>> stateHistory;

    public LetterPuzzleActor(String language, Scene assets, LetterPressListener listener) {
        wordData = new WordData(language);
        this.assets = assets;
        this.listener = listener;
        createLetterButtons();
        layoutLetters();
        initStateMachine();
    }

    public static String buildKey(String language, char letter) {
        // Ids embed the character's numeric code, e.g. language "ru" and 'a' give key_ru_97, while
        // an empty language gives key_97.
        return language.equals("") ? "key_" + (int)letter : "key_" + language + "_" + (int)letter;
    }

    private void layoutLetters() {
        // Extremes start at 0, so the box always includes the group's origin; keys all at x of 50
        // or more still give minX 0.
        float minX = 0f, minY = 0f;
        float maxX = 0f, maxY = 0f;
        for (Iterator<Actor> it = getChildren().iterator(); it.hasNext();) {
            Actor actor = it.next();
            if (actor.getX() < minX) minX = actor.getX();
            if (actor.getY() < minY) minY = actor.getY();
            if (actor.getX() + actor.getWidth() > maxX) maxX = actor.getX() + actor.getWidth();
            if (actor.getY() + actor.getHeight() > maxY) maxY = actor.getY() + actor.getHeight();
        }
        setBounds(minX, minY, maxX - minX, maxY - minY);
        // Origin at the centre, so scaling or rotating the group pivots on the middle of the keys.
        setOrigin(getWidth() / 2f, getHeight() / 2f);
    }

    private void createLetterButtons() {
        // One LetterButton per character returned, added as children in that order.
        String letters = wordData.letters.buildLetters(true, false);
        // Russian gets its own overlay image; every other language shares key_cap, which each key
        // shows when Disabled.
        SceneObject cap = wordData.language.equals("ru") ? assets.getObject("key_ru_cap") : assets.getObject("key_cap");
        for (int i = 0; i < letters.length(); i++) {
            char letter = letters.charAt(i);
            String id = buildKey(wordData.language, letter);
            SceneObject key = assets.getObject(id);
            // If the fallback id is missing too, key stays null and the LetterButton constructor
            // throws a NullPointerException on genImage.
            if (key == null) {
                String otherId = buildKey("", letter);
                key = assets.getObject(otherId);
            }
            LetterButton button = new LetterButton(this, wordData.getLetter(letter), key, cap);
            addActor(button);
        }
    }

    private void initStateMachine() {
        // Idle is the root node and the first history entry; WaitingInput is created with Idle as
        // its parent and reached from it through addTransition.
        currentState = new StateNode<PuzzleState>(PuzzleState.Idle);
        stateHistory = new StateStack<>();
        stateHistory.add(currentState);
        StateNode<PuzzleState> waitInput = new StateNode<>(PuzzleState.WaitingInput, currentState);
        currentState.addTransition(waitInput);
        waitInput.addParentTransition();
    }

    public PuzzleState getState() {
        return currentState.value;
    }

    /**
     * Only states that getTransition reaches from the current node are accepted; anything else throws
     * with the full history. The history grows by one on every call.
     */
    public void setState(PuzzleState state) {
        StateNode<PuzzleState> newState = currentState.getTransition(state);
        if (newState == null) throw new IllegalStateException("Stack: " + stateHistory.toString() + "Req: " + state.toString());
        currentState = newState;
        stateHistory.add(newState);
    }

    public void onTick(float delta) {

    }

    @Override
    public void act(float delta) {
        // Runs before super.act, so the hook sees each delta ahead of the children's own act.
        onTick(delta);
        super.act(delta);
    }

    /**
     * The vowel keys: they can be pressed only while the player can pay for a vowel, or once they
     * are unlocked (only vowels are left), until the next reset.
     */
    public class VowelKeys {
        private boolean unlocked;

        public void enable() {
            setVowelStates(Letter.LetterState.Enabled);
        }

        public void disable() {
            if (!unlocked) setVowelStates(Letter.LetterState.Disabled);
        }

        public void reset() {
            unlocked = false;
        }

        public void unlock() {
            unlocked = true;
            enable();
        }

        private void setVowelStates(Letter.LetterState state) {
            // Casts every child to LetterButton, so the group must hold only keys; used vowels are
            // skipped and keep their state.
            for (Actor child : getChildren()) {
                Letter letter = ((LetterButton) child).letter;
                if (letter.isVowel() && !letter.isUsed()) letter.setState(state);
            }
        }
    }

    private class LetterButton extends Actor {
        public final Letter letter;
        public final Image enabledImage;
        public final Image disabledImage;

        public LetterButton(final LetterPuzzleActor puzzle, final Letter letter, SceneObject letterImage, SceneObject disabledImage) {
            this.letter = letter;
            enabledImage = letterImage.genImage();
            this.disabledImage = disabledImage.genImage();
            // Lines the overlay up with the letter image so it covers it when drawn.
            this.disabledImage.setPosition(enabledImage.getX(), enabledImage.getY());
            setBounds(letterImage.getX(), letterImage.getY(), letterImage.getWidth(), letterImage.getHeight());
            setOrigin(getWidth() / 2f, getHeight() / 2f);
            addListener(new InputListener() {
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Idle is set before the listener runs, so further touches are ignored until
                    // something sets WaitingInput again.
                    if (letter.getState() != Letter.LetterState.Disabled && puzzle.getState() == PuzzleState.WaitingInput) {
                        puzzle.setState(PuzzleState.Idle);
                        puzzle.listener.onLetterPressed(letter);
                    }
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Returning true claims the touch, which is what makes scene2d deliver the
                    // matching touchUp to this listener.
                    return true;
                }
            });
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            enabledImage.draw(batch, parentAlpha);
            // The overlay is drawn over the letter rather than instead of it.
            if (letter.getState() == Letter.LetterState.Disabled)
                disabledImage.draw(batch, parentAlpha);
        }
    }
}
