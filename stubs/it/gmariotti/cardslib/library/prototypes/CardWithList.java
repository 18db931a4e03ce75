// Stand-in for the card library's card with a list of rows (it.gmariotti.cardslib), written from the
// account screen's calls.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
	public CardHeader		cardHeader;
	public List<ListObject>	cardRows;
	public boolean			cardOption	= true;

	public CardWithList(final Context context) {
		super(context);
	}

	protected abstract CardHeader initCardHeader();

	protected void initCard() {
	}

	protected abstract List<ListObject> initChildren();

	/** Fills a row's view. */
	public abstract View setupChildView(ListObject row, View view);

	/** The row layout. */
	public abstract int getChildLayoutId();

	/**
	 * Only stores the header and rows, whereas the library's init also builds the card's list
	 * views.
	 */
	public void init() {
		initCard();
		cardHeader = initCardHeader();
		cardRows = initChildren();
	}

	public void a(final boolean option) {
		cardOption = option;
	}

	public interface ListObject {
	}

	public interface OnItemClickListener {
		void onItemClick(ListObject row);
	}

	public static class DefaultListObject implements ListObject {
		public OnItemClickListener	rowClickListener;

		/**
		 * The parent card is ignored, while the library's row keeps it.
		 */
		public DefaultListObject(final Card parentCard) {
		}

		public void setOnItemClickListener(final OnItemClickListener listener) {
			rowClickListener = listener;
		}
	}
}
