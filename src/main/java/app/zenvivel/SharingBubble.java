/*
 * Builds a bubble group that is placed and sized from one scene object, with its image at the
 * group's origin and a wrapped, centred label inside it.
 */
package app.zenvivel;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import net.soltelix.libgdxutil.game.SceneObject;

/**
 * A speech bubble with a text: the bubble image fills the box, the text is centred in the text box.
 * Both boxes are in the coordinates of the stage the bubble goes on.
 */
public class SharingBubble extends Group {
    public SharingBubble(SceneObject box, SceneObject textBox, Label.LabelStyle style, String text) {
        setBounds(box.getX(), box.getY(), box.getWidth(), box.getHeight());
        Image bubble = box.genImage();
        bubble.setPosition(0, 0);
        addActor(bubble);
        Label label = new Label(text, style);
        // Children are placed in the parent's coordinates, so the text box is shifted by the box's
        // corner: a box at (100, 50) and a text box at (120, 70) put the label at (20, 20).
        label.setBounds(textBox.getX() - box.getX(), textBox.getY() - box.getY(), textBox.getWidth(), textBox.getHeight());
        label.setAlignment(Align.center);
        label.setWrap(true);
        addActor(label);
    }
}
