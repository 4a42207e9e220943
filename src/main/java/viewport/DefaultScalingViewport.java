package viewport;

import com.badlogic.gdx.graphics.a_2;
import com.badlogic.gdx.utils.i0_2;

public class DefaultScalingViewport extends ScalingViewport {
	public DefaultScalingViewport(float worldWidth, float worldHeight, a_2 camera) {
		super(i0_2.b, worldWidth,
				worldHeight, camera);
	}
}
