/*
 * Holds the music and sound effects in static fields so any screen can play them without passing
 * references around; nothing here loads them.
 */
package net.soltelix.ruletaafortunadacore;

import com.badlogic.androidgames.framework.Music;
import com.badlogic.androidgames.framework.Sound;

public class Assets {
    public static Music gameTheme, intro;
	public static Sound bankrupt, lessTime, moreTime, click, boo, applause, reward;
}
