/*
 * Writes exceptions to logcat under the tag ErrorReporter, where tests look for them.
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorReporter {
	private ErrorReporter() {
	}

	/** Logs the exception; never throws. */
	public static void report(final Exception ex) {
		Log.e("ErrorReporter", String.valueOf(ex), ex);
	}
}
