/*
 * Reads the module id extra; each tap then reads both fields, disables the button and runs submit
 * off the main thread. submit puts the credentials on the shared forum store and signs in. Back on
 * the main thread, the module's isSignedIn decides the outcome. Subclasses change only what submit
 * sends.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.coupons.coupons_finder.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumDataStore;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.util.BackgroundTask;

/**
 * Signs in to a forum module. Accepted credentials are saved for the module and the activity
 * ends with RESULT_OK; a refused sign-in is told and the form stays.
 */
public class ForumSignInActivity extends AppCompatActivity {
	/**
	 * Protected so that a subclass's submit can reach the forum store.
	 */
	protected ApplicationContext appContext;
	private ForumModule module;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		appContext = (ApplicationContext) getApplicationContext();
		// Without the extra the id defaults to 0, and getModule looks that id up among the
		// configured modules.
		final long moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		module = appContext.forumStore.getModule(moduleId);

		findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String userName = ((EditText) findViewById(R.id.user_name)).getText().toString();
				final String password = ((EditText) findViewById(R.id.password)).getText().toString();
				// The button stays disabled while the request runs, so one tap gives one sign-in
				// at a time; onPostExecute enables it again.
				v.setEnabled(false);
				new BackgroundTask() {
					@Override
					protected Object doInBackground() {
						return submit(moduleId, userName, password);
					}

					@Override
					protected void onPostExecute(Object result) {
						findViewById(R.id.sign_in).setEnabled(true);
						// The module's state decides, not the result's success flag; signIn sets
						// the module's user only when the forum accepts the credentials.
						if (module.isSignedIn()) {
							appContext.forumCredentials.setUserName(module, userName);
							appContext.forumCredentials.setPassword(module, password);
							setResult(RESULT_OK);
							finish();
						} else {
							// Every forum call shares the store's credentials, so refused ones are
							// cleared before any message or conversation request can send them.
							appContext.forumStore.setCredentials(null, null);
							// For sign-up this can be the refused sign-up result. A result with no
							// message, such as a sign-in sent without credentials, falls back to
							// the generic failure text.
							String error = ((ForumDataStore.ServiceResult<?>) result).errorMessage;
							Toast.makeText(ForumSignInActivity.this, error != null ? error : getString(R.string.sign_in_failed), Toast.LENGTH_LONG).show();
						}
					}
				}.execute(new Void[0]);
			}
		});
	}

	/**
	 * Runs in the background: sets the store's credentials and signs in with them.
	 */
	protected ForumDataStore.ServiceResult<?> submit(long moduleId, String userName, String password) {
		appContext.forumStore.setCredentials(userName, password);
		return appContext.forumStore.signIn(moduleId);
	}
}
