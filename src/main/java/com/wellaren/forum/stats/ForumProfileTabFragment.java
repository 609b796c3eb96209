/*
 * Hosts three swipeable pages for one forum user: the profile, the topics they started and their
 * replies, under a tab strip styled from ActionBarBgColor. onViewCreated reads the module id and
 * optional user name and id from the arguments. It then styles the strip and attaches a
 * ProfilePagerAdapter built on the child fragment manager. The adapter hands the same three
 * arguments to every page and adds a display mode for the two topic pages.
 */
package com.wellaren.forum.stats;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellaren.context.AppEnums;
import com.wellaren.context.ApplicationContext;
import com.wellaren.web.BaseFragment;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.util.ColorAlphaUtils;
import com.wellaren.view.PagerSlidingTabStrip;
import com.coupons.coupons_finder.R;

public final class ForumProfileTabFragment extends BaseFragment {
	protected ApplicationContext appContext;
	private long moduleId;
	private ForumModule forumModule;
	/**
	 * Read with getString, so null when absent; passed on unchanged, and the profile page then
	 * shows the signed-in user.
	 */
	private String userName;
	private String userId;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager pager;
	private ProfilePagerAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.appContext = (ApplicationContext) this.getActivity()
				.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_profile_tab, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A missing argument bundle is logged and leaves moduleId 0 and both user fields null.
		try {
			Bundle bundle = getArguments();
			this.moduleId = bundle.getLong("ARG_MODULE_ID");
			this.userName = bundle.getString("ARG_USER_NAME");
			this.userId = bundle.getString("ARG_USER_ID");
			forumModule = appContext.forumStore.getModule(moduleId);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

		// Set up the tab strip
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		// The strip background is the action bar color adjusted by 0.1, and the text uses its
		// contrast color; a color string parseColor cannot read throws here uncaught.
		tabStrip.setBackgroundColor(ColorAlphaUtils.adjustColor(Color
				.parseColor(appContext.configManager.appConfig.ActionBarBgColor), 0.1));
		tabStrip.setIndicatorColor(0xFF96AA39);
		// An indicator height of 8, with no underline or dividers.
		tabStrip.setIndicatorHeight(2 * 4);
		tabStrip.setTextColor(ColorUtils.getContrastColor(Color
				.parseColor(appContext.configManager.appConfig.ActionBarBgColor)));
		tabStrip.setUnderlineColor(Color.TRANSPARENT);
		tabStrip.setUnderlineHeight(0);
		tabStrip.setDividerColor(Color.TRANSPARENT);
		tabStrip.setDividerPadding(0);
		tabStrip.setAllCaps(true);

		pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setOffscreenPageLimit(0);

		// The child fragment manager makes the pages belong to this fragment rather than to the
		// activity.
		pagerAdapter = new ProfilePagerAdapter(this.getChildFragmentManager());
		pager.setAdapter(pagerAdapter);

		// Attach the view pager to the tab strip
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		// Called after the adapter is set because the strip takes its tab titles from the pager's
		// adapter.
		tabStrip.setViewPager(pager);
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public final class ProfilePagerAdapter extends FragmentPagerAdapter {

		/**
		 * Titles are resolved when the adapter is constructed, which needs the fragment attached;
		 * their order must match the positions in getItem.
		 */
		private final String[] pageTitles = {
				ForumProfileTabFragment.this.getString(R.string.profile),
				ForumProfileTabFragment.this.getString(R.string.started_by),
				ForumProfileTabFragment.this.getString(R.string.replies) };

		public ProfilePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pageTitles[position];
		}

		@Override
		public int getCount() {
			return pageTitles.length;
		}

		/**
		 * Position 1 gives topics started, 2 gives replies, and any other position gives the
		 * profile page; each page gets fresh arguments.
		 */
		@Override
		public Fragment getItem(int position) {
			if (position == 1) {
				ForumUserTopicFragment fragment = new ForumUserTopicFragment();
				Bundle bundle = new Bundle();
				bundle.putLong("ARG_MODULE_ID", moduleId);
				bundle.putString("ARG_USER_NAME", userName);
				bundle.putString("ARG_USER_ID", userId);
				bundle.putSerializable("ARG_DISPLAY_MODE", AppEnums.ProfileDisplayMode.StartedBy);
				fragment.setArguments(bundle);
				// Each page is retained across configuration changes.
				fragment.setRetainInstance(true);
				return fragment;
			} else if (position == 2) {
				ForumUserTopicFragment fragment = new ForumUserTopicFragment();
				Bundle bundle = new Bundle();
				bundle.putLong("ARG_MODULE_ID", moduleId);
				bundle.putString("ARG_USER_NAME", userName);
				bundle.putString("ARG_USER_ID", userId);
				bundle.putSerializable("ARG_DISPLAY_MODE", AppEnums.ProfileDisplayMode.RepliedBy);
				fragment.setArguments(bundle);
				fragment.setRetainInstance(true);
				return fragment;
			} else {
				ForumProfileFragment fragment = new ForumProfileFragment();
				Bundle bundle = new Bundle();
				bundle.putLong("ARG_MODULE_ID", moduleId);
				bundle.putString("ARG_USER_NAME", userName);
				bundle.putString("ARG_USER_ID", userId);
				fragment.setArguments(bundle);
				fragment.setRetainInstance(true);
				return fragment;
			}
		}
	}

}
