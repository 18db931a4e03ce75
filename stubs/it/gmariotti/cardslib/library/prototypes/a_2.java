// Stand-in for the card library's card with a list of rows (it.gmariotti.cardslib), written from the
// account screen's calls.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
	public i			cardHeader;
	public List<c_2>	cardRows;
	public boolean		cardOption	= true;

	public a_2(final Context context) {
		super(context);
	}

	/** Makes the header. */
	protected abstract i a();

	/** Sets the card up. */
	protected void b() {
	}

	/** Makes the rows. */
	protected abstract List<c_2> c();

	/** Fills a row's view. */
	public abstract View a(c_2 row, View view);

	/** The row layout. */
	public abstract int d();

	public void w() {
		b();
		cardHeader = a();
		cardRows = c();
	}

	public void a(final boolean option) {
		cardOption = option;
	}

	public interface c_2 {
	}

	public interface d_2 {
		void a(c_2 row);
	}

	public static class a_3 implements c_2 {
		public d_2	rowClickListener;

		public a_3(final b_2 parentCard) {
		}

		public void a(final d_2 listener) {
			rowClickListener = listener;
		}
	}
}
