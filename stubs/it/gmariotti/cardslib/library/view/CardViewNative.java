// Stand-in for the card library's card view (it.gmariotti.cardslib), written from the account screen's
// calls: it shows a card's header, then its rows, and hands a click on a row to that row's listener.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
	private Card	shownCard;

	public CardViewNative(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public Card getCard() {
		return shownCard;
	}

	public void setCard(final Card card) {
		shownCard = card;
		removeAllViews();
		// Any card that is not a CardWithList throws here, whereas the library's view can show any
		// Card.
		final CardWithList listCard = (CardWithList) card;
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		final View header = inflater.inflate(listCard.cardHeader.headerLayoutId, this, false);
		listCard.cardHeader.setupInnerViewElements(header);
		addView(header);
		for (final CardWithList.ListObject row : listCard.cardRows) {
			final View view = listCard.setupChildView(row, inflater.inflate(listCard.getChildLayoutId(), this, false));
			view.setOnClickListener(clicked -> ((CardWithList.DefaultListObject) row).rowClickListener.onItemClick(row));
			addView(view);
		}
	}

	public void replaceCard(final Card card) {
		setCard(card);
	}
}
