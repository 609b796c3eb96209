package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the cardslib card header: a title and a header layout, whose views subclasses bind
 * in setupInnerViewElements(View).
 */
public class CardHeader {
	/** The title. */
	protected String mTitle;
	private final Context context;
	private final int layoutId;

	public CardHeader(Context context, int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/** Binds the inflated header layout's views. */
	public void setupInnerViewElements(View view) {
	}

	public View createView(ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
		setupInnerViewElements(view);
		return view;
	}
}
