/*
 * Moves a shine image along a fixed cubic Bézier curve once per second, from the last control
 * point back to the first, and ignores touches.
 */
package app.zenvivel;

import net.soltelix.libgdxutil.game.SceneObject;
import com.badlogic.gdx.math.Vector2;

public class ShinePathActor extends com.badlogic.gdx.scenes.scene2d.ui.Image {
    /**
     * Static, so all instances share the same curve and offset. The constructor's bounds supply
     * only the size, because act overwrites the position every frame.
     */
    private static Vector2 offset = new Vector2(-0.010416667f, -0.052083332f);
    private static com.badlogic.gdx.math.Bezier<Vector2> path = new com.badlogic.gdx.math.Bezier<Vector2>(
            new Vector2[]{
                    new Vector2(0.39657813f, 0.102677085f),
                    new Vector2(0.45364583f, 0.1703125f),
                    new Vector2(0.4703125f, 0.24322902f),
                    new Vector2(0.45796356f, 0.31398937f)
            }
    );
    private float phase = 1;
    private Vector2 position = new Vector2();

    public ShinePathActor(SceneObject launchShine, com.badlogic.gdx.graphics.g2d.TextureRegion shineImage) {
        super(shineImage);
        setBounds(launchShine.getX(), launchShine.getY(), launchShine.getWidth(), launchShine.getHeight());

        setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Phase runs from 1 down to 0 each second, then restarts
        phase = phase - delta;
        if (phase < 0){
            phase = 1;
        }

        // valueAt writes into position and returns it, so no vector is allocated per frame.
        Vector2 res = path.valueAt(position, phase);
        position = res;
        setPosition(res.x + offset.x, res.y + offset.y);
    }
}
