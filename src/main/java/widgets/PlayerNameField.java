/*
 * A TextField subclass that adds nothing; it passes the text and style on to TextField.
 */
package widgets;

import com.badlogic.gdx.scenes.scene2d.ui.TextField;

/**
 * The text field that holds one player's name.
 */
public class PlayerNameField extends TextField {
    public PlayerNameField(String text, TextFieldStyle style) {
        super(text, style);
    }
}
