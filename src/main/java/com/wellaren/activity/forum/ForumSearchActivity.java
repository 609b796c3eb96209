/*
 * Hosts a SearchFragment that passes the ARG_SEARCH_QUERY string from the intent's extras to the
 * store's topic search. It lists the matching titles, or shows the no-results text.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.coupons.coupons_finder.R;
import com.wellaren.forum.stats.ForumListFragment;
import com.wellaren.manager.ForumDataStore;

import java.util.List;

/**
 * The titles of the forum's topics that match ARG_SEARCH_QUERY.
 */
public final class ForumSearchActivity extends ForumFragmentActivity {
	public static final class SearchFragment extends ForumListFragment {
		@Override
		protected int getEmptyTextId() {
			return R.string.no_search_results;
		}

		@Override
		protected ForumDataStore.ServiceResult<List<String>> load(ForumDataStore store, long moduleId, Bundle arguments) {
			// A missing query is sent as an empty q parameter, because the store encodes null as
			// an empty string.
			return store.searchTopics(moduleId, arguments.getString("ARG_SEARCH_QUERY"));
		}
	}

	@Override
	protected Fragment createFragment() {
		return new SearchFragment();
	}
}
