/*
 * Tests of ForumDataStore against forum module 3 on the test server, each reading a
 * ServiceResult's success flag, errorMessage and data. They cover sign-in with right, wrong and
 * missing credentials, sign-up checks, reloading a module's config, profile and topic lookups by
 * name or id, and failures while the server is down. Sign-in state is kept on the ForumModule that
 * getModule returns, so assertions read it there.
 */
package com.wellaren.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellaren.AppTest;
import com.wellaren.context.AppEnums;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.UserProfile;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class ForumDataStoreTest extends AppTest {
	private static final long FORUM = 3;

	@Test
	public void signInSetsTheUserOnlyForTheRightPassword() {
		ForumDataStore store = app().forumStore;
		store.setCredentials("alice", "wrong");
		ForumDataStore.ServiceResult<ForumModule.User> refused = store.signIn(FORUM);
		assertFalse(refused.success);
		assertEquals("Wrong password", refused.errorMessage);
		// A refused sign-in leaves the module's user unset.
		assertNull(store.getModule(FORUM).user);

		store.setCredentials("alice", "alice-pass");
		assertTrue(store.signIn(FORUM).success);
		assertEquals("1", store.getModule(FORUM).user.userId);
		assertEquals("alice", store.getModule(FORUM).user.userName);
	}

	@Test
	public void signInWithoutCredentialsAsksNothing() {
		// With no credentials set, sign-in fails with no error message and the module stays signed
		// out.
		ForumDataStore.ServiceResult<ForumModule.User> result = app().forumStore.signIn(FORUM);
		assertFalse(result.success);
		assertNull(result.errorMessage);
		assertFalse(app().forumStore.getModule(FORUM).isSignedIn());
	}

	@Test
	public void signUpNeedsANameAndAPassword() {
		// An empty password alone is enough for refusal, and the message names both fields.
		ForumDataStore.ServiceResult<Void> refused = app().forumStore.signUp(FORUM, "erin", "");
		assertFalse(refused.success);
		assertEquals("User name and password are required", refused.errorMessage);
	}

	@Test
	public void reloadForgetsTheUserAndLoadsTheConfigAgain() {
		ForumDataStore store = app().forumStore;
		store.setCredentials("bob", "bob-pass");
		store.signIn(FORUM);
		ForumModule module = store.getModule(FORUM);
		// Clearing config first makes the assertions below prove that reload fetched it again into
		// this same module object.
		module.config = null;

		assertTrue(store.reload(FORUM));
		assertNull(module.user);
		assertEquals("1", module.config.signUpEnabled);
		assertEquals("0", module.config.guestPeopleEnabled);
	}

	@Test
	public void profilesAndTopicsAreFoundByNameOrIdAndAnUnknownUserIsRefused() {
		ForumDataStore store = app().forumStore;
		// The name is null, so the lookup goes by id "2" and must find bob.
		UserProfile byId = store.getUserProfile(FORUM, null, "2").data;
		assertEquals("bob", byId.userName);
		assertEquals(Integer.valueOf(3), byId.postCount);
		assertEquals(Integer.valueOf(1), byId.followingCount);
		assertEquals("Leeds", byId.customFields.get(0).value);

		// Here the name is given and the id is null; RepliedBy selects the topics the user replied
		// to.
		List<String> replied = store.getUserTopics(FORUM, "bob", null, AppEnums.ProfileDisplayMode.RepliedBy).data;
		assertEquals(Arrays.asList("Weekly grocery coupons", "Printable coupons that still work"), replied);

		ForumDataStore.ServiceResult<UserProfile> unknown = store.getUserProfile(FORUM, "zed", null);
		assertFalse(unknown.success);
		assertNull(unknown.data);
		assertEquals("Unknown user", unknown.errorMessage);
	}

	@Test
	public void anUnreachableServerGivesAFailureWithItsMessage() throws Exception {
		server.stop();
		try {
			ForumDataStore.ServiceResult<ForumStatistics> result = app().forumStore.getStatistics(FORUM);
			assertFalse(result.success);
			assertNotNull(result.errorMessage);
			// loadConfig reports failure as false rather than through a ServiceResult, and the
			// config ends up null.
			assertFalse(app().forumStore.loadConfig(FORUM));
			assertNull(app().forumStore.getModule(FORUM).config);
		} finally {
			startForumServer();
		}
	}
}
