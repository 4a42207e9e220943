package net.soltelix.libgdxutil.game;

import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;

/**
 * A stage that keeps its actors as named {@link SlidingButton}s, each able to slide between its own position and
 * an offscreen one.
 */
public class GameStage extends com.badlogic.gdx.scenes.scene2d.Stage {

    /**
     * The Layer this stage belongs to.
     * I use it to obtain the viewport size
     */
    public final Layer layer;

    /**
     * Keyed by button name. HashMap gives no fixed order, so showAll and hideAll visit buttons in
     * an unspecified order.
     */
    HashMap<String,SlidingButton> buttons;


    /**
     * Listener given to buttons added without one: the layer's screen.
     */
    public final SlidingButton.SlideListener defaultListener;

    /**
     * Constructs a stage with the viewport of the given layer.
     *
     * @param layer The Layer this stage belongs to
     */
    public GameStage(Layer layer) {
        super(layer.viewport);
        this.buttons = new HashMap<>();
        this.layer = layer;
        // GameScreen implements SlideListener. Layer assigns screen before building this stage, so
        // it is available here.
        this.defaultListener = layer.screen;
    }

    // Picks an offscreen position to the right, left, top or bottom depending on where the actor lies.
    private Vector2 computeOffscreenPosition(com.badlogic.gdx.scenes.scene2d.Actor actor) {
        // When xRel is past the horizontal centre, the actor leaves to the right. When xRelAxis is
        // still left of the centre, it leaves to the left. Otherwise it straddles the centre and
        // leaves through the top or bottom half it lies in.
        Vector2 offscreen = new Vector2();

        float halfWidth = layer.viewport.getWorldWidth()/ 2;
        float halfHeight = layer.viewport.getWorldHeight()/ 2;
        float xRel = actor.getX();
        float xRelAxis = xRel + actor.getWidth();

        if (xRel > halfWidth) {
            offscreen.set(layer.viewport.getWorldWidth(), actor.getY());
        } else {
            if (xRelAxis < halfWidth) {
                offscreen.set(-actor.getWidth(), actor.getY());
            } else {
                if (actor.getY() + actor.getHeight() / 2 > halfHeight) {
                    offscreen.set(xRel, layer.viewport.getWorldHeight());
                } else {
                    offscreen.set(xRel, -actor.getHeight());
                }
            }
        }
        return offscreen;
    }

    public void addButtonAction(String name, com.badlogic.gdx.scenes.scene2d.Action action) {
        // An unknown name gives null here and fails on the next line. addButtonListener behaves the
        // same way.
        SlidingButton button = buttons.get(name);
        button.getActor().addAction(action);
    }

    public SlidingButton addButton(String name, com.badlogic.gdx.scenes.scene2d.Actor actor) {
           return addButtonWithListener(name, actor, defaultListener);
    }

    public SlidingButton addButtonWithListener(String name, com.badlogic.gdx.scenes.scene2d.Actor actor, SlidingButton.SlideListener listener) {
        super.addActor(actor);

        // The actor's position at this moment becomes the start position, so it must be placed
        // before it is added. The computed offscreen point is the end.
        SlidingButton slidingButton = new SlidingButton(name, actor,
                new Vector2(actor.getX(), actor.getY()), computeOffscreenPosition(actor),
                listener);
       // A repeated name replaces the map entry, but the earlier actor stays added to the stage.
       buttons.put(name, slidingButton);
       return slidingButton;
    }

    public <T extends com.badlogic.gdx.scenes.scene2d.EventListener> void addButtonListener(String buttonName, T listener) {
        SlidingButton slidingButton = buttons.get(buttonName);
        slidingButton.getActor().addListener(listener);
    }

    /**
     * Moves every button back to the position it had when added.
     */
    public void showAll(float speed) {
        for (Map.Entry<String, SlidingButton> entry: buttons.entrySet()) {
            SlidingButton slidingButton = entry.getValue();
            slidingButton.moveToStart(speed);
        }
    }

    public void hideAll(float speed) {
        for (Map.Entry<String, SlidingButton> entry: buttons.entrySet()) {
            SlidingButton slidingButton = entry.getValue();
            slidingButton.moveToEnd(speed);
        }
    }

    public void snapAllToEnd() {
        for (SlidingButton b: buttons.values()) {
            b.snapToEnd();
        }
    }

    public SlidingButton getButton(String name) {
        return buttons.get(name);
    }

    public void disableAll() {
        for (SlidingButton b: buttons.values()) {
            b.disable();
        }
    }

    public void enableAll() {
        for (SlidingButton b: buttons.values()) {
            b.enable();
        }
    }
}
