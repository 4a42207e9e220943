/*
 * ScalingViewport using Scaling.fit, which scales the world uniformly to fit the screen, keeping
 * its aspect ratio.
 */
package viewport;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.utils.Scaling;

public class DefaultScalingViewport extends ScalingViewport {
	public DefaultScalingViewport(float worldWidth, float worldHeight, Camera camera) {
		super(Scaling.fit, worldWidth,
				worldHeight, camera);
	}
}
