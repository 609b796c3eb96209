package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the cardslib card header (shrunk name i): a title and a header layout, whose views
 * subclasses bind in a(View).
 */
public class i {
	/** The title. */
	protected String A;
	private final Context context;
	private final int layoutId;

	public i(Context context, int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
	}

	public void a(String title) {
		A = title;
	}

	/** Binds the inflated header layout's views. */
	public void a(View view) {
	}

	public View createView(ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
		a(view);
		return view;
	}
}
