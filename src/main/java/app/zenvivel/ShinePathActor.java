package app.zenvivel;

import net.soltelix.libgdxutil.game.SceneObject;
import x0.m_2;

public class ShinePathActor extends c1.d_2 {
    /**
     * This fixed shift is added to every point taken from the path.
     */
    private static m_2 offset = new m_2(-0.010416667f, -0.052083332f);
    private static x0.b_2<m_2> path = new x0.b_2<m_2>(
            new m_2[]{
                    new m_2(0.39657813f, 0.102677085f),
                    new m_2(0.45364583f, 0.1703125f),
                    new m_2(0.4703125f, 0.24322902f),
                    new m_2(0.45796356f, 0.31398937f)
            }
    );
    private float phase = 1;
    private m_2 position = new m_2();

    public ShinePathActor(SceneObject launchShine, l0.m_2 shineImage) {
        super(shineImage);
        f0(launchShine.getX(), launchShine.getY(), launchShine.getWidth(), launchShine.getHeight());

        r0(a1.i_2.disabled);
    }

    @Override
    public void m(float delta) {
        super.m(delta);
        // Phase runs from 1 down to 0 each second, then restarts
        phase = phase - delta;
        if (phase < 0){
            phase = 1;
        }

        // The position is replaced each frame with the point for the current phase.
        m_2 res = path.f(position, phase);
        position = res;
        l0(res.j + offset.j, res.k + offset.k);
    }
}
