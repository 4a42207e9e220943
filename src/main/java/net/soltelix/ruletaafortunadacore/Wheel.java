/*
 * Simulates a prize wheel of 24 fifteen-degree sectors. Launch sets a speed and a deceleration.
 * Each Rotate call advances the angle, slows it and picks the reward under the pointer, and Click
 * reports once each time a sector border is passed.
 */
package net.soltelix.ruletaafortunadacore;

public class Wheel 
{
	public float rotation;
	public float speed;
	public float decel;
	public Reward reward;
	private Reward [] rewards;
	/**
	 * Next angle at which a click is due: borders lie at 7, 22, 37 and so on, and the sequence
	 * resets to 7 after each full turn.
	 */
	private int nextClick;
	private boolean click;
	
	public Wheel()
	{
		rotation = 0;
		speed = 0;
		nextClick = 7;
		click = false;
		rewards = new Reward[24];
		rewards[0] = new Reward(Reward.RewardType.Bankrupt, 0);
		rewards[1] = new Reward(Reward.RewardType.Money, 900);
		rewards[2] = new Reward(Reward.RewardType.Money, 300);
		rewards[3] = new Reward(Reward.RewardType.Money, 500);
		rewards[4] = new Reward(Reward.RewardType.Money, 900);
		rewards[5] = new Reward(Reward.RewardType.Money, 300);
		rewards[6] = new Reward(Reward.RewardType.Money, 400);
		rewards[7] = new Reward(Reward.RewardType.Money, 550);
		rewards[8] = new Reward(Reward.RewardType.Money, 800);
		rewards[9] = new Reward(Reward.RewardType.TimeMul, 0.5f);
		rewards[10] = new Reward(Reward.RewardType.Money, 300);
		rewards[11] = new Reward(Reward.RewardType.Money, 500);
		rewards[12] = new Reward(Reward.RewardType.Money, 600);
		rewards[13] = new Reward(Reward.RewardType.Money, 5000);
		rewards[14] = new Reward(Reward.RewardType.Money, 600);
		rewards[15] = new Reward(Reward.RewardType.Money, 300);
		rewards[16] = new Reward(Reward.RewardType.Money, 700);
		rewards[17] = new Reward(Reward.RewardType.Money, 450);
		rewards[18] = new Reward(Reward.RewardType.Money, 350);
		rewards[19] = new Reward(Reward.RewardType.Money, 800);
		rewards[20] = new Reward(Reward.RewardType.TimeMul, 2.f);
		rewards[21] = new Reward(Reward.RewardType.Money, 300);
		rewards[22] = new Reward(Reward.RewardType.Money, 400);
		rewards[23] = new Reward(Reward.RewardType.Money, 600);		
		reward = rewards[0];
	}
	
	/**
	 * With decel zero or negative, a positive speed never falls to zero, so Rotate keeps turning.
	 */
	public void Launch(float speed, float decel)
	{
		this.speed = speed;
		this.decel = decel;
	}
	
	public boolean Rotate()
	{
		boolean moved = true;
		
		// Once speed is zero or below, Rotate returns false and the wheel keeps its last rotation
		// and reward.
		if (speed > 0)
		{
			rotation += speed;
			if (rotation > nextClick)
			{
				click = true;
				// Only one click is recorded per call, even when speed exceeds 15 degrees.
				nextClick += 15;
			}
			if (rotation > 359)
			{
				rotation -= 360;
				nextClick = 7;
			}
			speed -= decel;
			// Each of the 24 sectors spans 15 degrees
			float r = rotation + 7;
			if (r > 359)
				r -= 360;
			// The cast applies to 1 + r before the integer division. Rotation 0 gives r 7 and
			// index 0 (Bankrupt), and rotation 10 gives r 17 and index 1. Rotation 352.5 gives r
			// 359.5, so (int)360.5 / 15 = 24, which the check folds to 0.
			int rind = (int)(1 + r) / 15;
			if (rind > 23)
				rind = 0;
			reward = rewards[rind];
		}
		else
		{
			moved = false;
		}
		
		return moved;
	}
	
	/**
	 * Returns true once per recorded click and clears the flag.
	 */
	public boolean Click()
	{
		boolean clicked = false;
		
		if (click)
		{
			click = false;
			clicked = true;
		}
		
		return clicked;
	}
	
	public static class Reward
	{
		enum RewardType {Money, Bankrupt, TimeMul};
		RewardType type;
		float amount;
		
		public Reward(RewardType type, float amount)
		{
			this.type = type;
			this.amount = amount;
		}
		
		@Override
		public String toString()
		{
			String rtn = "Reward ";
			
			switch (type)
			{
			case Money:
				rtn += "Money";
				break;
			case Bankrupt:
				rtn += "Bankrupt";
				break;				
			case TimeMul:
				rtn += "TimeMul";
				break;				
			default:
				break;
			}
			
			// For example, a Money reward of 900 prints as "Reward Money (900.0)".
			return rtn + " (" + String.valueOf(amount) + ")";
		}
	}
}
