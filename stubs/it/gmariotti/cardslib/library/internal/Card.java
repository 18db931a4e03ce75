// Stand-in for the card library's card (it.gmariotti.cardslib), written from the account screen's calls.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
	protected Context	mContext;

	/**
	 * Stores only the context, unlike the library's card, which also sets a default layout.
	 */
	public Card(final Context context) {
		mContext = context;
	}
}
