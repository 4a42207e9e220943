package viewport;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.math.Matrix4;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

/**
 * A viewport manages a region of the screen to display an area of the world with specific dimensions.
 * This is done by adjusting the camera and setting the screen bounds of the viewport.
 * <p>
 * The viewport has a width and height in world units and a rectangle on the screen in pixels.
 */
abstract public class Viewport {
	private Camera camera;
	private int screenHeight;
	private int screenWidth;
	private int screenX;
	private int screenY;
	private final Vector3 tempVector = new Vector3();
	private float worldHeight;
	private float worldWidth;

	public void apply() {
		applyViewport(false);
	}

	/**
	 * Applies the screen bounds and the world size to the camera and updates it.
	 */
	public void applyViewport(boolean centerCamera) {
		HdpiUtils.glViewport(this.screenX, this.screenY, this.screenWidth, this.screenHeight);
		camera.viewportWidth = worldWidth;

		camera.viewportHeight = worldHeight;

		if (centerCamera) {
			camera.position.set(worldWidth / 2, worldHeight / 2, 0);
		}

		this.camera.update();
	}

	/**
	 * Passes the camera and the screen rectangle of this viewport together with the given transform and rectangles.
	 */
	public void calculateScissors (Matrix4 transform, Rectangle area, Rectangle scissor) {
		com.badlogic.gdx.scenes.scene2d.utils.ScissorStack.calculateScissors(camera, screenX, screenY, screenWidth, screenHeight, transform, area, scissor);
	}

	/** The camera used by the viewport. */
	public Camera getCamera() {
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
	public void setCamera(Camera camera) {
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

	public Vector2 unproject (Vector2 touch) {
		tempVector.set(touch.x, touch.y, 1);
		camera.unproject(tempVector, screenX, screenY, screenWidth, screenHeight);
		touch.set(tempVector.x, tempVector.y);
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
