/*
 * Viewport whose screen rectangle comes from a Scaling rule applied to the world size and is
 * centred on the screen, after which the camera is updated.
 */
package viewport;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.utils.Scaling;

import com.badlogic.gdx.math.Vector2;

public class ScalingViewport extends Viewport {
	private Scaling scaling;

	/**
	 * @param scaling Determines how the world is scaled to fit the viewport.
	 */
	public ScalingViewport(Scaling scaling, float worldWidth, float worldHeight, Camera camera) {
		this.scaling = scaling;
		setWorldSize(worldWidth, worldHeight);
		setCamera(camera);
	}

	@Override
	public void updateWithCenter(int screenWidth, int screenHeight, boolean centerCamera) {
		Vector2 scaled = scaling.apply(getWorldWidth(), getWorldHeight(), screenWidth, screenHeight);
		int viewportWidth = Math.round(scaled.x);
		int viewportHeight = Math.round(scaled.y);

		// Half the leftover space on each axis centres the rectangle; with fit, world 800x480 on a
		// 1000x1000 screen becomes 1000x600 at x 0, y 200.
		this.setScreenBounds((screenWidth - viewportWidth) / 2, (screenHeight - viewportHeight) / 2, viewportWidth, viewportHeight);

		this.applyViewport(centerCamera);
	}
}
