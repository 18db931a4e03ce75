// Stand-in for the card library's card (it.gmariotti.cardslib), written from the account screen's calls.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
	protected Context	v;

	public b_2(final Context context) {
		v = context;
	}
}
