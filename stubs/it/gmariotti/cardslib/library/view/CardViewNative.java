// Stand-in for the card library's card view (it.gmariotti.cardslib), written from the account screen's
// calls: it shows a card's header, then its rows, and hands a click on a row to that row's listener.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
	private b_2	shownCard;

	public CardViewNative(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public b_2 getCard() {
		return shownCard;
	}

	public void setCard(final b_2 card) {
		shownCard = card;
		removeAllViews();
		final a_2 listCard = (a_2) card;
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		final View header = inflater.inflate(listCard.cardHeader.headerLayoutId, this, false);
		listCard.cardHeader.a(header);
		addView(header);
		for (final a_2.c_2 row : listCard.cardRows) {
			final View view = listCard.a(row, inflater.inflate(listCard.d(), this, false));
			view.setOnClickListener(clicked -> ((a_2.a_3) row).rowClickListener.a(row));
			addView(view);
		}
	}

	/** Replaces the shown card with another. */
	public void a(final b_2 card) {
		setCard(card);
	}
}
