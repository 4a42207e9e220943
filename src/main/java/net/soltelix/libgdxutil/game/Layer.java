/*
 * Bundles a GameStage, its viewport and a SpriteBatch and ShapeRenderer sharing one camera
 * projection into a drawable layer of a GameScreen. update and draw forward to the stage only
 * while the layer is active. The static helpers rescale rectangles and points from one layer's
 * world size to another's by plain proportion. compareTo gives the order GameScreen sorts its
 * layers into before updating and drawing them.
 */
package net.soltelix.libgdxutil.game;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/**
 * A screen layer: a stage with its own viewport, a batch and a shape renderer.
 * Layers are ordered by z-order, then by name.
 */
public class Layer implements Comparable<Layer> {

    private Integer zOrder = 0;

    public final SpriteBatch batch;

    public final ShapeRenderer shapeRenderer;

    public final com.badlogic.gdx.utils.viewport.Viewport viewport;

    public final String name;

    public final GameScreen screen;

    public final GameStage stage;

    /**
     * When false, update and draw both skip the stage, so its actors neither run actions nor
     * render.
     */
    protected boolean active = true;

    public Layer(String name, GameScreen screen,
                 Integer zOrder, com.badlogic.gdx.utils.viewport.Viewport viewport, com.badlogic.gdx.graphics.Camera cam) {
        this.name = name;
        this.screen =  screen;
        this.zOrder = zOrder;

        this.viewport = viewport;
        // GameStage's constructor reads this layer's viewport and screen, so both fields must be
        // assigned before this line.
        this.stage = new GameStage(this);
        this.batch = new SpriteBatch();
        // The projection is set once here from the camera's combined matrix.
        this.batch.setProjectionMatrix(cam.combined);
        this.shapeRenderer = new ShapeRenderer();
        this.shapeRenderer.setProjectionMatrix(cam.combined);
        this.shapeRenderer.setAutoShapeType(true);

    }

    /**
     * Only sets the actor's bounds to the object's rescaled bounds and returns the same actor; it
     * does not add it to any stage.
     */
    public static <T extends com.badlogic.gdx.scenes.scene2d.Actor> T addScaledButton(SceneObject object, T actor, Layer scenario, Layer newScenario) {
        Rectangle scaledBounds = scaleBoundsOf(object, scenario, newScenario);
        actor.setBounds(scaledBounds.x, scaledBounds.y, scaledBounds.width, scaledBounds.height);
        return actor;
    }

    public static <T extends SceneObject> SceneObject copyScaled(T object, Layer scenario, Layer newScenario) {
        Rectangle scaledBounds = scaleBoundsOf(object, scenario, newScenario);
        SceneObject scaledObject = new SceneObject(object);
        scaledObject.setBounds(scaledBounds);
        return scaledObject;
    }

    public static Rectangle scaleBoundsOf(SceneObject object, Layer scenario, Layer newScenario) {
        return scaleRect(object.getBounds(), scenario, newScenario);
    }

    /**
     * Each axis is scaled by the ratio of world sizes; e.g. from a 1.0 x 0.5625 world to 1920 x
     * 1080, x 0.5 becomes 960 and y 0.25 becomes 480.
     */
    public static Rectangle scaleRect(Rectangle rect, Layer scenario, Layer newScenario) {
        float width = scenario.viewport.getWorldWidth();
        float height = scenario.viewport.getWorldHeight();
        float newWidth = newScenario.viewport.getWorldWidth();
        float newHeight = newScenario.viewport.getWorldHeight();
        return new Rectangle(rect.x * newWidth/width, rect.y * newHeight/height,
                rect.width * newWidth/width, rect.height * newHeight/height);
    }

    public static Vector2 scaleCoordsOf(SceneObject object, Layer scenario, Layer newScenario) {
        return scaleCoords(object.getCoords(), scenario, newScenario);
    }

    public static Vector2 scaleCoords(Vector2 coords, Layer scenario, Layer newScenario) {
        float width = scenario.viewport.getWorldWidth();
        float height = scenario.viewport.getWorldHeight();
        float newWidth = newScenario.viewport.getWorldWidth();
        float newHeight = newScenario.viewport.getWorldHeight();
        return new Vector2(coords.x * newWidth/width, coords.y * newHeight/height);
    }

    public void update(float delta)  {
        if (active) {
            stage.act(delta);
        }
    }

    @Override
    public int compareTo(Layer other) {
        // Lower zOrder sorts first, so background (-100), foreground (0) and gui (100) draw in
        // that order; equal zOrders fall back to name.
        return zOrder.compareTo(other.zOrder) != 0 ? zOrder.compareTo(other.zOrder) : name.compareTo(other.name);
    }


    public void deactivate() {
        active = false;
    }

    public void draw(float delta)  {
        if (active) {
            stage.draw();
        }
    }

    public void activate() {
        active = true;
    }

    /**
     * This is called when the screen size changes, so the viewport knows it in order to scale it.
     * @param width new screen width
     * @param height new screen height
     */
    public void resize(int width, int height) {
        viewport.update(width, height);
    }
}
