/*
 * Replays a list of user steps against the Android game through GameDriver and leaves a numbered
 * picture for each one; it asserts nothing and is meant for looking at the game by hand. After
 * each step it idles for one second, so the game has settled before the picture is taken and the
 * report is printed.
 */
package net.soltelix.ruletaafortunadacore;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start of the Android game under Robolectric, its host here. It plays the steps given in the
 * system property "steps" (tap:X,Y, swipe:X1,Y1,X2,Y2, back, wait:MS, in the 800x480 space) and
 * saves what the screen shows after each one in target/screens. It prints the screen after each
 * step, and what the game started then: the page it opens or the text it shares.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidStart {

	@Test
	public void play() throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		// The clock is set before the driver builds the activity, as clockToToday requires.
		GameDriver.clockToToday();
		GameDriver d = new GameDriver();
		// The first second lets the start screen draw before 00-start.png is saved.
		d.idle(1000);
		d.savePng(new File(dir, "00-start.png").getPath());
		// Steps are split on whitespace; without the property, the run waits 2.5 s and then taps
		// at 700,350.
		String[] steps = System.getProperty("steps", "wait:2500 tap:700,350").trim().split("\\s+");
		for (int i = 0; i < steps.length; i++) {
			String[] step = steps[i].split(":");
			// A step such as "back" has no part after a colon and gets no numbers.
			String[] n = step.length > 1 ? step[1].split(",") : new String[0];
			switch (step[0]) {
				case "tap": d.tap(Integer.parseInt(n[0]), Integer.parseInt(n[1])); break;
				case "swipe": d.swipe(Integer.parseInt(n[0]), Integer.parseInt(n[1]), Integer.parseInt(n[2]), Integer.parseInt(n[3]), 100); break;
				case "back": d.back(); break;
				case "wait": d.idle(Long.parseLong(n[0])); break;
				default: throw new IllegalArgumentException("Unknown step " + steps[i]);
			}
			d.idle(1000);
			// Each run of characters outside a-z and 0-9 becomes one underscore, so a second step
			// "tap:700,350" is saved as 02-tap_700_350.png.
			String name = String.format("%02d-%s.png", i + 1, steps[i].replaceAll("[^a-z0-9]+", "_"));
			d.savePng(new File(dir, name).getPath());
			System.out.println(name + ": " + (d.screen() == null ? "closed" : d.screen().getClass().getSimpleName()) + (d.game.isFinishing() ? " (finished)" : ""));
			// Drains every activity the step started. An intent that wraps another under
			// EXTRA_INTENT is a share and is printed by its subject and text; any other is printed
			// by its data, such as the page it opens.
			for (Intent started; (started = shadowOf(d.game).getNextStartedActivity()) != null; ) {
				Intent shared = started.getParcelableExtra(Intent.EXTRA_INTENT);
				System.out.println("  started " + started.getAction() + (shared == null ? " " + started.getDataString()
						: ": " + shared.getStringExtra(Intent.EXTRA_SUBJECT) + " / " + shared.getStringExtra(Intent.EXTRA_TEXT)));
			}
		}
		// Pauses, stops and destroys the activity so it does not outlive the test.
		d.stop();
	}
}
