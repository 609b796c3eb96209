package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the cardslib card (shrunk name b_2): a card made in a context, which draws its
 * content into the card view that shows it.
 */
public class b_2 {
	private final Context context;

	public b_2(Context context) {
		this.context = context;
	}

	public Context m() {
		return context;
	}

	/** Adds the card's content to the view that shows the card; a plain card has none. */
	public void addContent(ViewGroup cardView) {
	}
}
