package net.soltelix.libgdxutil.game;

import com.badlogic.gdx.graphics.glutils.t_2;

import l0.k_2;
import x0.l_2;
import x0.m_2;

/**
 * A screen layer: a stage with its own viewport, a batch and a shape renderer.
 * Layers are ordered by z-order, then by name.
 */
public class Layer implements Comparable<Layer> {

    private Integer zOrder = 0;

    public final k_2 camera;

    public final t_2 frameBuffer;

    public final h1.c_2 viewport;

    public final String name;

    public final GameScreen screen;

    public final GameStage stage;

    protected boolean active = true;

    public Layer(String name, GameScreen screen,
                 Integer zOrder, h1.c_2 viewport, com.badlogic.gdx.graphics.a_2 cam) {
        // screen and viewport are assigned before the stage is built, because the GameStage
        // constructor reads both.
        this.name = name;
        this.screen =  screen;
        this.zOrder = zOrder;

        this.viewport = viewport;
        this.stage = new GameStage(this);
        this.camera = new k_2();
        this.camera.C(cam.f);
        this.frameBuffer = new t_2();
        this.frameBuffer.C(cam.f);
        this.frameBuffer.L(true);

    }

    public static <T extends a1.b_2> T addScaledButton(SceneObject object, T actor, Layer scenario, Layer newScenario) {
        l_2 scaledBounds = scaleBoundsOf(object, scenario, newScenario);
        actor.f0(scaledBounds.j, scaledBounds.k, scaledBounds.l, scaledBounds.m);
        return actor;
    }

    public static <T extends SceneObject> SceneObject copyScaled(T object, Layer scenario, Layer newScenario) {
        l_2 scaledBounds = scaleBoundsOf(object, scenario, newScenario);
        SceneObject scaledObject = new SceneObject(object);
        scaledObject.setBounds(scaledBounds);
        return scaledObject;
    }

    public static l_2 scaleBoundsOf(SceneObject object, Layer scenario, Layer newScenario) {
        return scaleRect(object.getBounds(), scenario, newScenario);
    }

    public static l_2 scaleRect(l_2 rect, Layer scenario, Layer newScenario) {
        // Scales each value by the ratio between the two viewports. With width 1 and height 0.5625
        // going to newWidth 1920 and newHeight 1080, the rect (0.5, 0.25, 0.1, 0.1) becomes (960,
        // 480, 192, 192). A zero width or height gives infinite or NaN values, not an exception.
        float width = scenario.viewport.j();
        float height = scenario.viewport.i();
        float newWidth = newScenario.viewport.j();
        float newHeight = newScenario.viewport.i();
        return new l_2(rect.j * newWidth/width, rect.k * newHeight/height,
                rect.l * newWidth/width, rect.m * newHeight/height);
    }

    public static m_2 scaleCoordsOf(SceneObject object, Layer scenario, Layer newScenario) {
        return scaleCoords(object.getCoords(), scenario, newScenario);
    }

    public static m_2 scaleCoords(m_2 coords, Layer scenario, Layer newScenario) {
        // Same ratio as scaleRect, applied to a point. (0.5, 0.25) goes to (960, 480) in the same
        // example.
        float width = scenario.viewport.j();
        float height = scenario.viewport.i();
        float newWidth = newScenario.viewport.j();
        float newHeight = newScenario.viewport.i();
        return new m_2(coords.j * newWidth/width, coords.k * newHeight/height);
    }

    public void update(float delta)  {
        // An inactive layer is neither updated nor drawn.
        if (active) {
            stage.y(delta);
        }
    }

    @Override
    public int compareTo(Layer other) {
        // Equal z-orders fall back to the name, so two layers compare as equal only if both match.
        // Example: z-order 0 "a" sorts before z-order 0 "b".
        return zOrder.compareTo(other.zOrder) != 0 ? zOrder.compareTo(other.zOrder) : name.compareTo(other.name);
    }


    public void deactivate() {
        active = false;
    }

    public void draw(float delta)  {
        if (active) {
            stage.M();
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
        viewport.o(width, height);
    }
}
