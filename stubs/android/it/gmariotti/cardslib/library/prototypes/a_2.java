package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for the cardslib card with a list (shrunk name a_2): a header, then one row for each
 * child that c() gives, inflated from d() and bound by a(row, view). Tapping a row calls its
 * listener.
 */
public abstract class a_2 extends it.gmariotti.cardslib.library.a.b_2 {
	/** A row of the card. */
	public interface c {
	}

	/** Listener for taps on a row. */
	public interface d {
		void a(c item);
	}

	/** A row with a tap listener. */
	public static class a_3 implements c {
		private d listener;

		public a_3(it.gmariotti.cardslib.library.a.b_2 parent) {
		}

		public void a(d listener) {
			this.listener = listener;
		}
	}

	private it.gmariotti.cardslib.library.a.i header;
	private List<c> children;

	public a_2(Context context) {
		super(context);
	}

	/** Creates the header. */
	protected abstract it.gmariotti.cardslib.library.a.i a();

	/** Sets up the card, after the header. */
	protected abstract void b();

	/** Creates the rows. */
	protected abstract List<c> c();

	/** The row layout. */
	public abstract int d();

	/** Binds a row's view. */
	public abstract View a(c item, View view);

	/** Swipe to dismiss; this stand-in has no swiping, which is what the only value used, false, asks. */
	protected void a(boolean swipeable) {
	}

	/** Builds the header and the rows. */
	public void A() {
		header = a();
		b();
		children = c();
	}

	@Override
	public void addContent(ViewGroup cardView) {
		cardView.addView(header.createView(cardView));
		LayoutInflater inflater = LayoutInflater.from(m());
		for (final c child : children) {
			View row = a(child, inflater.inflate(d(), cardView, false));
			if (child instanceof a_3 && ((a_3) child).listener != null) {
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((a_3) child).listener.a(child);
					}
				});
			}
			cardView.addView(row);
		}
	}
}
