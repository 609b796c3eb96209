/*
 * Hosts a ConversationFragment, which asks the forum store in the background for the titles of the
 * ARG_MODULE_ID module's conversations, sending the store's credentials. It lists them, or shows
 * the no-conversations text when none come back.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.coupons.coupons_finder.R;
import com.wellaren.forum.stats.ForumListFragment;
import com.wellaren.manager.ForumDataStore;

import java.util.List;

/**
 * The conversations that the signed-in member takes part in.
 */
public final class ForumConversationActivity extends ForumFragmentActivity {
	public static final class ConversationFragment extends ForumListFragment {
		@Override
		protected int getEmptyTextId() {
			return R.string.no_conversations;
		}

		@Override
		protected ForumDataStore.ServiceResult<List<String>> load(ForumDataStore store, long moduleId, Bundle arguments) {
			return store.getConversations(moduleId);
		}
	}

	@Override
	protected Fragment createFragment() {
		return new ConversationFragment();
	}
}
