package viewport;

import com.badlogic.gdx.graphics.a_2;
import com.badlogic.gdx.graphics.glutils.h_2;
import com.badlogic.gdx.math.Matrix4;

import x0.l_2;
import x0.m_2;
import x0.n_2;

/**
 * A viewport manages a region of the screen to display an area of the world with specific dimensions.
 * This is done by adjusting the camera and setting the screen bounds of the viewport.
 * <p>
 * The viewport has a width and height in world units and a rectangle on the screen in pixels.
 */
abstract public class Viewport {
	private a_2 camera;
	private int screenHeight;
	private int screenWidth;
	private int screenX;
	private int screenY;
	private final n_2 tempVector = new n_2();
	private float worldHeight;
	private float worldWidth;

	public void apply() {
		applyViewport(false);
	}

	/**
	 * Applies the screen bounds and the world size to the camera and updates it.
	 */
	public void applyViewport(boolean centerCamera) {
		h_2.b(this.screenX, this.screenY, this.screenWidth, this.screenHeight);
		a_2 camera = this.camera;
		float h = this.worldWidth;
		camera.j = h;

		float f = this.worldHeight;
		camera.k = f;

		if (centerCamera) {
			camera.a.q(h / 2, f / 2, 0);
		}

		this.camera.c();
	}

	/**
	 * Passes the camera and the screen rectangle of this viewport together with the given transform and rectangles.
	 */
	public void renderBounds (Matrix4 transform, l_2 fillColor, l_2 lineColor) {
		d1.h_2.a(camera, screenX, screenY, screenWidth, screenHeight, transform, fillColor, lineColor);
	}

	/** The camera used by the viewport. */
	public a_2 getCamera() {
		return camera;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenX() {
		return screenX;
	}

	public int getScreenY() {
		return screenY;
	}

	/**
	 * The height in world units that the entire viewport represents.
	 */
	public float getWorldHeight() {
		return worldHeight;
	}

	/**
	 * The width in world units that the entire viewport represents.
	 */
	public float getWorldWidth() {
		return worldWidth;
	}

	/**
	 * Sets the camera that maps world coordinates to the viewport.
	 */
	public void setCamera(a_2 camera) {
		this.camera = camera;
	}

	/** Sets the bounds of the viewport on the screen in pixels. */
	public void setScreenBounds(int screenX, int screenY, int screenWidth, int screenHeight) {
		this.screenX = screenX;
		this.screenY = screenY;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	public void setWorldSize(float worldWidth, float worldHeight) {
		this.worldWidth = worldWidth;
		this.worldHeight = worldHeight;
	}

	public m_2 unproject (m_2 touch) {
		tempVector.q(touch.j, touch.k, 1);
		camera.b(tempVector, screenX, screenY, screenWidth, screenHeight);
		touch.k(tempVector.j, tempVector.k);
		return touch;
	}

	public final void update(int screenWidth, int screenHeight) {
		updateWithCenter(screenWidth, screenHeight, false);
	}

	/**
	 * Configures the viewport for the given screen size.
	 * @param centerCamera whether to center the camera or not
	 */
	abstract public void updateWithCenter(int screenWidth, int screenHeight, boolean centerCamera);
}
