/*
 * A single static flag that any class reads or sets; it starts false.
 */
package net.soltelix.ruletaafortunadacore;

/** Whether SettingsActivity is showing; it is only ever cleared. */
public class AppState {
	public static boolean settingsActivityShown;
}
