package com.wellaren.forum.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.coupons.coupons_finder.R;
import com.wellaren.AppTest;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.ForumModule;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class ForumAccountTest extends AppTest {
	private static final long FORUM = 3;

	private List<String> rows(int cardId) {
		return texts(main.findViewById(cardId), R.id.row_label);
	}

	private void openForum() {
		openModule("Coupon forum");
		waitUntil(() -> main.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
	}

	private void openForumSignedIn() {
		ForumModule module = app().forumStore.getModule(FORUM);
		app().forumCredentials.setUserName(module, "alice");
		app().forumCredentials.setPassword(module, "alice-pass");
		openForum();
	}

	private ForumAccountFragment fragment() {
		return (ForumAccountFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private Menu menu() {
		idle();
		return shadowOf(main).getOptionsMenu();
	}

	@Test
	public void showsTheCardsAndOpensARowsScreen() {
		openForum();
		assertEquals(Arrays.asList("Account"), texts(main.findViewById(R.id.card_account), R.id.card_header_title));
		assertEquals(Arrays.asList("Sign in", "Sign up"), rows(R.id.card_account));
		assertEquals(Arrays.asList("Statistics"), rows(R.id.card_forum));

		tapRow(main.findViewById(R.id.card_forum), "Statistics");
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(ForumStatisticsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(FORUM, started.getLongExtra("ARG_MODULE_ID", 0));
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void signingInSavesTheCredentialsAndShowsTheSignedInCard() {
		openForum();
		tapRow(main.findViewById(R.id.card_account), "Sign in");
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(3, request.requestCode);
		assertEquals(ForumSignInActivity.class.getName(), request.intent.getComponent().getClassName());

		final ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, request.intent).setup().get();
		((EditText) signIn.findViewById(R.id.user_name)).setText("alice");
		((EditText) signIn.findViewById(R.id.password)).setText("alice-pass");
		signIn.findViewById(R.id.sign_in).performClick();
		waitUntil(() -> signIn.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertEquals("alice", app().forumCredentials.getUserName(app().forumStore.getModule(FORUM)));

		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
		waitUntil(() -> rows(R.id.card_account).contains("Profile"));
		assertEquals(Arrays.asList("Messages", "Profile", "Sign out"), rows(R.id.card_account));
		assertEquals(Arrays.asList("alice"), texts(main.findViewById(R.id.card_account), R.id.card_header_title));
	}

	@Test
	public void aRefusedSignInSaysSoAndStays() {
		Intent intent = new Intent(app(), ForumSignInActivity.class).putExtra("ARG_MODULE_ID", FORUM);
		ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
		((EditText) signIn.findViewById(R.id.user_name)).setText("alice");
		((EditText) signIn.findViewById(R.id.password)).setText("guess");
		signIn.findViewById(R.id.sign_in).performClick();
		waitUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(signIn.isFinishing());
		assertFalse(app().forumStore.hasCredentials());
		assertNull(app().forumCredentials.getUserName(app().forumStore.getModule(FORUM)));
	}

	@Test
	public void signingOutClearsBothCopiesOfTheCredentials() {
		openForumSignedIn();
		tapRow(main.findViewById(R.id.card_account), "Sign out");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitUntil(() -> rows(R.id.card_account).contains("Sign in"));
		assertEquals(Arrays.asList("Sign in", "Sign up"), rows(R.id.card_account));
		ForumModule module = app().forumStore.getModule(FORUM);
		assertNull(app().forumCredentials.getUserName(module));
		assertNull(app().forumCredentials.getPassword(module));
		assertFalse(app().forumStore.hasCredentials());
	}

	@Test
	public void searchIsOfferedOnceSignedInAndOpensTheSearchScreen() {
		openForum();
		assertFalse(menu().findItem(R.id.menu_search).isVisible());
		ForumModule module = app().forumStore.getModule(FORUM);
		app().forumCredentials.setUserName(module, "alice");
		app().forumCredentials.setPassword(module, "alice-pass");
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		waitUntil(() -> rows(R.id.card_account).contains("Profile"));

		Menu menu = menu();
		assertTrue(menu.findItem(R.id.menu_search).isVisible());
		((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("cashback", true);
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(ForumSearchActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("cashback", started.getStringExtra("ARG_SEARCH_QUERY"));
		assertEquals(FORUM, started.getLongExtra("ARG_MODULE_ID", 0));
	}

	@Test
	public void guestsSearchWhenTheForumEnablesIt() {
		openForum();
		app().forumStore.getModule(FORUM).config.guestSearchEnabled = "1";
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		waitUntil(() -> menu().findItem(R.id.menu_search).isVisible());
		assertEquals(Arrays.asList("Sign in", "Sign up"), rows(R.id.card_account));
	}

	@Test
	public void refreshAndRequest111ReloadTheCards() {
		openForum();
		ForumModule module = app().forumStore.getModule(FORUM);
		app().forumCredentials.setUserName(module, "bob");
		app().forumCredentials.setPassword(module, "bob-pass");
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		waitUntil(() -> rows(R.id.card_account).contains("Profile"));

		module.config.messageEnabled = "0";
		fragment().onActivityResult(111, Activity.RESULT_OK, null);
		waitUntil(() -> !rows(R.id.card_account).contains("Messages"));
		assertEquals(Arrays.asList("Profile", "Sign out"), rows(R.id.card_account));
	}

	@Test
	public void rowsFollowTheForumConfigOnlyForTheExactValueOne() {
		openForum();
		ForumModule module = app().forumStore.getModule(FORUM);
		module.config.guestPeopleEnabled = "true";
		module.config.signUpEnabled = "yes";
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		waitUntil(() -> rows(R.id.card_account).equals(Arrays.asList("Sign in")));
		assertEquals(Arrays.asList("Statistics"), rows(R.id.card_forum));

		module.config.guestPeopleEnabled = "1";
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		waitUntil(() -> rows(R.id.card_forum).equals(Arrays.asList("People", "Statistics")));

		module.config.peopleHidden = "1";
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		waitUntil(() -> rows(R.id.card_forum).equals(Arrays.asList("Statistics")));
	}
}
