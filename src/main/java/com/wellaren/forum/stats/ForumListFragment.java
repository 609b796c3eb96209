package com.wellaren.forum.stats;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumDataStore;
import com.wellaren.manager.ForumDataStore.ServiceResult;
import com.wellaren.util.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the texts that a forum store call gives for the ARG_MODULE_ID and the other arguments,
 * loaded in the background: the empty text while there are none, and a failure's message toasted.
 */
public abstract class ForumListFragment extends ListFragment {
	protected abstract int getEmptyTextId();

	/**
	 * Runs in the background.
	 */
	protected abstract ServiceResult<List<String>> load(ForumDataStore store, long moduleId, Bundle arguments);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText(getString(getEmptyTextId()));

		final ForumDataStore store = ((ApplicationContext) getActivity().getApplicationContext()).forumStore;
		final Bundle arguments = getArguments();
		new BackgroundTask() {
			@Override
			protected Object doInBackground() {
				return load(store, arguments.getLong("ARG_MODULE_ID"), arguments);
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
