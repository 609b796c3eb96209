package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the cardslib card: a card made in a context, which draws its content into the card
 * view that shows it.
 */
public class Card {
	private final Context context;

	public Card(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/** Adds the card's content to the view that shows the card; a plain card has none. */
	public void addContent(ViewGroup cardView) {
	}
}
