/*
 * Hosts a PeopleFragment, which loads the user names of the ARG_MODULE_ID module's members from
 * the forum store in the background. It lists them, or shows the no-people text when the list is
 * empty.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.coupons.coupons_finder.R;
import com.wellaren.forum.stats.ForumListFragment;
import com.wellaren.manager.ForumDataStore;

import java.util.List;

/**
 * The forum's members.
 */
public final class ForumPeopleActivity extends ForumFragmentActivity {
	public static final class PeopleFragment extends ForumListFragment {
		@Override
		protected int getEmptyTextId() {
			return R.string.no_people;
		}

		@Override
		protected ForumDataStore.ServiceResult<List<String>> load(ForumDataStore store, long moduleId, Bundle arguments) {
			return store.getPeople(moduleId);
		}
	}

	@Override
	protected Fragment createFragment() {
		return new PeopleFragment();
	}
}
