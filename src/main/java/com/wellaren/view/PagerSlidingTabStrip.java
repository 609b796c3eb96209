/*
 * Builds one text tab of equal width for each adapter page inside a horizontal scroll view, and
 * draws an underline, a moving indicator and dividers over them. Tabs exist only after
 * setViewPager, which also registers a listener. That listener records the pager's scroll position
 * and offset, redraws the strip, and forwards each event to the listener given to
 * setOnPageChangeListener. onDraw places the indicator from that recorded position and offset.
 * Colour and size setters redraw, while text setters restyle the tabs already built.
 */
package com.wellaren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one for each page title of a ViewPager's adapter. Tapping a tab selects its page;
 * an indicator under the tabs follows the pager as it scrolls.
 */
public final class PagerSlidingTabStrip extends HorizontalScrollView {
	/**
	 * The scroll view's only child; child i is the tab of adapter page i.
	 */
	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint();
	private ViewPager pager;
	/**
	 * Receives every page event after the strip has handled it, and may be null.
	 */
	private ViewPager.OnPageChangeListener delegatePageListener;
	/**
	 * The page at the left of the current scroll and the fraction of the way to the next page;
	 * both start at 0, so the indicator sits under the first tab until the pager scrolls.
	 */
	private int currentPosition;
	private float currentPositionOffset;
	private int indicatorColor = 0xFF666666;
	/**
	 * Heights and the divider padding are in pixels, because onDraw uses them as they are.
	 */
	private int indicatorHeight = 8;
	private int underlineColor = 0x1A000000;
	private int underlineHeight = 2;
	private int dividerColor = 0x1A000000;
	private int dividerPadding = 12;
	private int textColor = 0xFF666666;
	private boolean allCaps = true;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill-viewport stretches the container to the view's width so the weighted tabs can share
		// it, and a ViewGroup skips onDraw unless will-not-draw is cleared.
		setFillViewport(true);
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Each call adds another listener to the pager, and the pager's adapter must already be
		// set because it is read here.
		pager.addOnPageChangeListener(new PageListener());
		tabsContainer.removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(24, 0, 24, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			// A width of 0 with weight 1 splits the container's width equally among the tabs.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		// Newly built tabs take the current text colour and caps setting.
		updateTabStyles();
	}

	/**
	 * The strip's own PageListener does the forwarding, so this listener is not added to the
	 * pager.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegatePageListener = listener;
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	public void setIndicatorHeight(int height) {
		indicatorHeight = height;
		invalidate();
	}

	public void setUnderlineColor(int color) {
		underlineColor = color;
		invalidate();
	}

	public void setUnderlineHeight(int height) {
		underlineHeight = height;
		invalidate();
	}

	public void setDividerColor(int color) {
		dividerColor = color;
		invalidate();
	}

	public void setDividerPadding(int padding) {
		dividerPadding = padding;
		invalidate();
	}

	/**
	 * Only tabs that already exist are changed; tabs built later get the value from
	 * updateTabStyles in setViewPager.
	 */
	public void setTextColor(int color) {
		textColor = color;
		updateTabStyles();
	}

	public void setAllCaps(boolean allCaps) {
		this.allCaps = allCaps;
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextColor(textColor);
			tab.setAllCaps(allCaps);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabsContainer.getChildCount();
		// With no tabs nothing is drawn, not even the underline.
		if (count == 0) {
			return;
		}
		int height = getHeight();

		// The underline spans the container's full width along the bottom edge.
		paint.setColor(underlineColor);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

		// Between two pages the indicator lies part way from the current tab to the next.
		View current = tabsContainer.getChildAt(currentPosition);
		// Example: the current tab spans 0 to 100, the next spans 100 to 220, and the offset is
		// 0.25; then left = 0 + 0.25 × 100 = 25 and right = 100 + 0.25 × 120 = 130.
		float left = current.getLeft();
		float right = current.getRight();
		// The offset is above 0 only during a scroll, and the last tab has no next tab to move
		// toward.
		if (currentPositionOffset > 0 && currentPosition < count - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			left += currentPositionOffset * (next.getLeft() - left);
			right += currentPositionOffset * (next.getRight() - right);
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);

		paint.setColor(dividerColor);
		// A divider sits at the right edge of each tab except the last, inset by dividerPadding at
		// the top and bottom.
		for (int i = 0; i < count - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, paint);
		}
	}

	private final class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// Redrawing here moves the indicator along with the pager.
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}
}
