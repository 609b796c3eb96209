package com.wellaren.forum.stats;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.coupons.coupons_finder.R;
import com.wellaren.context.AppEnums;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumDataStore.ServiceResult;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.util.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the titles of the topics that a user started, or replied to, by ARG_DISPLAY_MODE. Without
 * a user name or id, the signed-in user's topics are listed.
 */
public final class ForumUserTopicFragment extends ListFragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText(getString(R.string.no_topics));

		final ApplicationContext appContext = (ApplicationContext) getActivity().getApplicationContext();
		Bundle bundle = getArguments();
		final long moduleId = bundle.getLong("ARG_MODULE_ID");
		final AppEnums.ProfileDisplayMode mode = (AppEnums.ProfileDisplayMode) bundle.getSerializable("ARG_DISPLAY_MODE");
		String userName = bundle.getString("ARG_USER_NAME");
		String userId = bundle.getString("ARG_USER_ID");
		ForumModule module = appContext.forumStore.getModule(moduleId);
		if (userName == null && userId == null && module.isSignedIn()) {
			userName = module.user.userName;
			userId = module.user.userId;
		}
		final String name = userName;
		final String id = userId;

		new BackgroundTask() {
			@Override
			protected Object doInBackground() {
				return appContext.forumStore.getUserTopics(moduleId, name, id, mode);
			}

			@Override
			protected void onPostExecute(Object o) {
				if (!isAdded()) {
					return;
				}
				ServiceResult<List<String>> result = (ServiceResult<List<String>>) o;
				if (!result.success && result.errorMessage != null) {
					Toast.makeText(getActivity(), result.errorMessage, Toast.LENGTH_LONG).show();
				}
				setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, result.data != null ? result.data : new ArrayList<String>()));
			}
		}.execute(new Void[0]);
	}
}
