// Stand-in for the card library's card header (it.gmariotti.cardslib), written from the account screen's calls.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
	public String		mTitle;
	public final int	headerLayoutId;

	/**
	 * The context is ignored here, while the library's header keeps it.
	 */
	public CardHeader(final Context context, final int layoutId) {
		headerLayoutId = layoutId;
	}

	/** Sets the views of the inflated header layout. */
	public void setupInnerViewElements(final View view) {
	}
}
