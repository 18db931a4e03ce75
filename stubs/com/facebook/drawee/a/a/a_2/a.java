// Stand-in for the image pipeline's entry point (com.facebook.drawee), written from the account screen's calls.
package com.facebook.drawee.a.a.a_2;

import com.facebook.drawee.a.a.c_2;

public final class a {
	/** A new controller builder. */
	public static c_2 b() {
		return new c_2();
	}
}
