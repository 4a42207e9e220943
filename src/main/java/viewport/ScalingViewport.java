package viewport;

import com.badlogic.gdx.graphics.a_2;
import com.badlogic.gdx.utils.i0_2;

import x0.m_2;

public class ScalingViewport extends Viewport {
	private i0_2 scaling;

	/**
	 * @param scaling Determines how the world is scaled to fit the viewport.
	 */
	public ScalingViewport(i0_2 scaling, float worldWidth, float worldHeight, a_2 camera) {
		this.scaling = scaling;
		setWorldSize(worldWidth, worldHeight);
		setCamera(camera);
	}

	@Override
	public void updateWithCenter(int screenWidth, int screenHeight, boolean centerCamera) {
		m_2 scaled = scaling.a(getWorldWidth(), getWorldHeight(), screenWidth, screenHeight);
		int viewportWidth = Math.round(scaled.j);
		int viewportHeight = Math.round(scaled.k);

		this.setScreenBounds((screenWidth - viewportWidth) / 2, (screenHeight - viewportHeight) / 2, viewportWidth, viewportHeight);

		this.applyViewport(centerCamera);
	}
}
