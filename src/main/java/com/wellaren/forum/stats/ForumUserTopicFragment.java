package com.wellaren.forum.stats;

import android.os.Bundle;

import com.coupons.coupons_finder.R;
import com.wellaren.context.AppEnums;
import com.wellaren.manager.ForumDataStore;
import com.wellaren.manager.ForumDataStore.ServiceResult;
import com.wellaren.model.forum.ForumModule;

import java.util.List;

/**
 * Lists the titles of the topics that a user started, or replied to, by ARG_DISPLAY_MODE. Without
 * a user name or id, the signed-in user's topics are listed.
 */
public final class ForumUserTopicFragment extends ForumListFragment {
	@Override
	protected int getEmptyTextId() {
		return R.string.no_topics;
	}

	@Override
	protected ServiceResult<List<String>> load(ForumDataStore store, long moduleId, Bundle arguments) {
		String userName = arguments.getString("ARG_USER_NAME");
		String userId = arguments.getString("ARG_USER_ID");
		ForumModule.User user = store.getModule(moduleId).user;
		if (userName == null && userId == null && user != null) {
			userName = user.userName;
			userId = user.userId;
		}
		return store.getUserTopics(moduleId, userName, userId, (AppEnums.ProfileDisplayMode) arguments.getSerializable("ARG_DISPLAY_MODE"));
	}
}
