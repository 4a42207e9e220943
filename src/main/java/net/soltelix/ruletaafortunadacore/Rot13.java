/*
 * Shifts ASCII letters 13 places within their case and leaves every other character as it is.
 */
package net.soltelix.ruletaafortunadacore;

/**
 * Rot13, the encoding of the panel lines that the update server sends. It is its own inverse.
 */
public class Rot13 {

	public static String cipher(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			// The modulo wraps past z: 'x' is 23, plus 13 is 36, and 36 mod 26 is 10, which gives
			// 'k'.
			if (c >= 'a' && c <= 'z')
				c = (char) ('a' + (c - 'a' + 13) % 26);
			else if (c >= 'A' && c <= 'Z')
				c = (char) ('A' + (c - 'A' + 13) % 26);
			sb.append(c);
		}
		return sb.toString();
	}

}
