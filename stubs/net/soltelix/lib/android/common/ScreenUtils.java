// Replacement for the screen helper of the maker's common Android library, written from its
// callers in this project only.
package net.soltelix.lib.android.common;

import android.content.res.Resources;

public class ScreenUtils {
	/** Density-independent pixels to pixels, with the display's density. */
	public static int toPixels(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
