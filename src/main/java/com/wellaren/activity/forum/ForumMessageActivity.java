/*
 * Hosts a MessageFragment, which loads the module's messages from the forum store in the
 * background, sending the store's credentials. It lists each message as "sender: text", or shows
 * the no-messages text.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.coupons.coupons_finder.R;
import com.wellaren.forum.stats.ForumListFragment;
import com.wellaren.manager.ForumDataStore;

import java.util.List;

/**
 * The signed-in member's messages.
 */
public final class ForumMessageActivity extends ForumFragmentActivity {
	public static final class MessageFragment extends ForumListFragment {
		@Override
		protected int getEmptyTextId() {
			return R.string.no_messages;
		}

		@Override
		protected ForumDataStore.ServiceResult<List<String>> load(ForumDataStore store, long moduleId, Bundle arguments) {
			return store.getMessages(moduleId);
		}
	}

	@Override
	protected Fragment createFragment() {
		return new MessageFragment();
	}
}
