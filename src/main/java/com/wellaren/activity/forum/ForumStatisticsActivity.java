/*
 * Shows a ForumStatisticsFragment, passing the intent's extras on as its arguments.
 */
package com.wellaren.activity.forum;

import android.support.v4.app.Fragment;

import com.wellaren.forum.stats.ForumStatisticsFragment;

public final class ForumStatisticsActivity extends ForumFragmentActivity {
	@Override
	protected Fragment createFragment() {
		return new ForumStatisticsFragment();
	}
}
