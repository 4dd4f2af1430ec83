/*
 * String helpers for null-aware equality, blank checks and parsing comma-separated integers.
 */
package com.dravelin.facelivedetection.utils;

public class StringUtils {

	public static boolean isStrEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isNotNull(String s) {
		// Text made only of whitespace counts as empty.
		return s != null && s.trim().length() > 0;
	}

	/** "0,1,2" -> {0,1,2} */
	public static int[] stringToInts(String s) {
		if (!isNotNull(s)) {
			return new int[0];
		}
		// Spaces around commas are dropped, so " 0 , 1 ,2" gives {0,1,2}. A non-number throws
		// NumberFormatException.
		String[] parts = s.trim().split("\\s*,\\s*");
		int[] ints = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			ints[i] = Integer.parseInt(parts[i]);
		}
		return ints;
	}

	public static boolean isArrayContainInteger(int[] array, int value) {
		if (array != null) {
			for (int v : array) {
				if (v == value) {
					return true;
				}
			}
		}
		return false;
	}
}
