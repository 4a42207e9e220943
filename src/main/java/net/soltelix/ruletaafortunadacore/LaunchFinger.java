package net.soltelix.ruletaafortunadacore;

public class LaunchFinger {
	// Coordenadas relativas en los bitmaps
	public static final int x = 380, y = 222;
	public static final int px = -230, py = 0;
	
	public float rotation = 0.0f;
	private float speed = 1.0f;
	
	/**
	 * Adds 1 degree per call and wraps to 0 once past 40, so rotation stays within 0 to 40.
	 */
	public void rotate() {
		
		// Rotacion de la ruleta
	    rotation += speed;
	    
	    // Ponerla a cero para alcanzarla de nuevo dando vueltas
	    if (rotation > 40.0f)
	    	rotation = 0.0f;
	}
	
}
