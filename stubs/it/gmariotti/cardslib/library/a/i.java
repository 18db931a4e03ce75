// Stand-in for the card library's card header (it.gmariotti.cardslib), written from the account screen's calls.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
	/** The title. */
	public String		A;
	public final int	headerLayoutId;

	public i(final Context context, final int layoutId) {
		headerLayoutId = layoutId;
	}

	/** Sets the views of the inflated header layout. */
	public void a(final View view) {
	}
}
