package com.wellaren.activity.forum;

import android.os.Bundle;
import android.widget.Button;

import com.coupons.coupons_finder.R;
import com.wellaren.manager.ForumDataStore;

/**
 * Signs up to a forum module: the sign-in form, whose user name and password the forum first
 * creates as a member; then they are signed in and saved as with sign-in. A refusal is told and
 * the form stays.
 */
public final class ForumSignUpActivity extends ForumSignInActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((Button) findViewById(R.id.sign_in)).setText(R.string.sign_up);
	}

	@Override
	protected ForumDataStore.ServiceResult<?> submit(long moduleId, String userName, String password) {
		ForumDataStore.ServiceResult<Void> result = appContext.forumStore.signUp(moduleId, userName, password);
		return result.success ? super.submit(moduleId, userName, password) : result;
	}
}
