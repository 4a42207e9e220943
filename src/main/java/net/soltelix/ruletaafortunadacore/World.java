/*
 * Advances the wheel or the launch finger in fixed steps of tick seconds, whatever the frame
 * length.
 */
package net.soltelix.ruletaafortunadacore;

import com.badlogic.androidgames.framework.Game;

public class World 
{
	public Wheel wheel;
	public LaunchFinger finger;
	public Panel panel;
	public final static float tick = 0.05f;
	float tickTime = 0;
	
	public World(Game game)
	{
		wheel = new Wheel();
		finger = new LaunchFinger();
		panel = new Panel(game.getContext());
	}
	
	public void updateWheel(float deltaTime) 
	{
		// Both methods share tickTime; a deltaTime of 0.12 runs two steps and leaves 0.02 for the
		// next call.
		tickTime += deltaTime;
		while (tickTime > tick) 
		{
			tickTime -= tick;
            wheel.Rotate();
        }
	}
	
	public void updateFinger(float deltaTime)
	{
		tickTime += deltaTime;
		while (tickTime > tick)
		{
			tickTime -= tick;
			finger.rotate();
		}
	}
}
