/*
 * Shows a ForumProfileTabFragment, which the base activity hands the intent's extras as its
 * arguments.
 */
package com.wellaren.activity.forum;

import android.support.v4.app.Fragment;

import com.wellaren.forum.stats.ForumProfileTabFragment;

public final class ForumProfileActivity extends ForumFragmentActivity {
	@Override
	protected Fragment createFragment() {
		return new ForumProfileTabFragment();
	}
}
