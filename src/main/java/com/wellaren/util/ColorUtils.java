/*
 * Chooses black or white for icons or text drawn on a given background colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
	private ColorUtils() {
	}

	/** White (-1) on a dark background colour, black on a light one, by perceived brightness. */
	public static int getContrastColor(final int color) {
		// The weights sum to 1000, so brightness runs from 0 to 255. For example, #3CB2EF gives
		// (60·299 + 178·587 + 239·114) / 1000 = 149, which is 128 or more, so the result is black.
		final int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
		return brightness < 128 ? Color.WHITE : Color.BLACK;
	}
}
