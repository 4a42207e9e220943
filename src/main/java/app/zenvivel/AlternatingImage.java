package app.zenvivel;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

/**
 * Stacks two buttons on the same bounds and shows one at a time: tryFlip switches to the second,
 * and act switches back to the first after about one second of accumulated frame time. setBounds
 * makes both children fill the group, so the switch never shifts the layout.
 */
public class AlternatingImage extends Group {

    private final Button firstImage;
    private final Button secondImage;
    private float timeRemaining = 0f;

    public AlternatingImage(Button firstImage, Button secondImage) {
        super();
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        addActor(firstImage);
        addActor(secondImage);
        firstImage.setVisible(true);
        secondImage.setVisible(false);
    }

    /**
     * While the second image already shows, returns true and leaves the countdown untouched, so a
     * repeat call can't extend it.
     */
    public boolean tryFlip() {
        if (secondImage.isVisible()) return true;
        secondImage.setVisible(true);
        firstImage.setVisible(false);
        timeRemaining = 1;
        return false;
    }

    @Override
    public void setBounds(float x, float y, float width, float height) {
        super.setBounds(x, y, width, height);
        firstImage.setBounds(0, 0, getWidth(), getHeight());
        secondImage.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (timeRemaining > 0) {
            timeRemaining -= delta;
            // Clamped, e.g. 0.016 left minus a 0.02 frame gives -0.004, then zero, so the timer
            // stops instead of staying negative.
            if (timeRemaining <= 0) {
                timeRemaining = 0;
                firstImage.setVisible(true);
                secondImage.setVisible(false);
            }
        }
    }
}
