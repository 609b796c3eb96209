package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

/**
 * Stand-in for the cardslib card with a list: a header, then one row for each child that
 * initChildren() gives, inflated from getChildLayoutId() and bound by setupChildView(row, view).
 * Tapping a row calls its listener.
 */
public abstract class CardWithList extends Card {
	/** A row of the card. */
	public interface ListObject {
	}

	/** Listener for taps on a row. */
	public interface OnItemClickListener {
		void onItemClick(ListObject item);
	}

	/** A row with a tap listener. */
	public static class DefaultListObject implements ListObject {
		private OnItemClickListener listener;

		public DefaultListObject(Card parent) {
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			this.listener = listener;
		}
	}

	private CardHeader header;
	private List<ListObject> children;

	public CardWithList(Context context) {
		super(context);
	}

	/** Creates the header. */
	protected abstract CardHeader initCardHeader();

	/** Sets up the card, after the header. */
	protected abstract void initCard();

	/** Creates the rows. */
	protected abstract List<ListObject> initChildren();

	/** The row layout. */
	public abstract int getChildLayoutId();

	/** Binds a row's view. */
	public abstract View setupChildView(ListObject item, View view);

	/**
	 * A card setting that the cards turn off in initCard(); what it is can't be told from them, and
	 * this stand-in has nothing to turn off.
	 */
	protected void a(boolean enabled) {
	}

	/** Builds the header and the rows. */
	public void init() {
		header = initCardHeader();
		initCard();
		children = initChildren();
	}

	@Override
	public void addContent(ViewGroup cardView) {
		cardView.addView(header.createView(cardView));
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (final ListObject child : children) {
			View row = setupChildView(child, inflater.inflate(getChildLayoutId(), cardView, false));
			if (child instanceof DefaultListObject && ((DefaultListObject) child).listener != null) {
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((DefaultListObject) child).listener.onItemClick(child);
					}
				});
			}
			cardView.addView(row);
		}
	}
}
