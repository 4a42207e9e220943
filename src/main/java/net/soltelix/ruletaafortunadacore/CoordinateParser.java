/*
 * Turns an "x,y,width,height" string of integers into a Rect. It returns null when the string does
 * not split into exactly four fields. A non-numeric field throws NumberFormatException.
 */
package net.soltelix.ruletaafortunadacore;

import android.graphics.Rect;

public class CoordinateParser {
	public static Rect parse(String coords) {
		Rect rtn = null;
		
		String[] crds = coords.split(",");
		
		if (crds.length == 4) {
			int x = Integer.parseInt(crds[0]);
			int y = Integer.parseInt(crds[1]);
			
			int width = Integer.parseInt(crds[2]);
			int height = Integer.parseInt(crds[3]);
			
			// Right and bottom are derived by subtracting one from the far edge, so "10,20,30,40"
			// gives Rect(10, 20, 39, 59).
			rtn = new Rect(x, y, x + width - 1, y + height - 1);
		}
		
		return rtn;
	}
}
