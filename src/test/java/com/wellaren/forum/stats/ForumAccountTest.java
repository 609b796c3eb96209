/*
 * Drives the forum module's account screen against the local forum server. The tests check which
 * rows the Account and Forum cards show for guests and members, the sign-in and sign-up forms, the
 * list screens that rows start, sign-out, the search menu item, and reloading. Tests sign in by
 * writing credentials to forumCredentials before opening the forum. They change config flags on
 * the stored ForumModule and then tap refresh so the cards are rebuilt. Because loading happens
 * off the UI thread, each check waits with waitUntil instead of asserting at once.
 */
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
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.coupons.coupons_finder.R;
import com.wellaren.AppTest;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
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
	/**
	 * The module id that the forum screens are expected to carry as ARG_MODULE_ID.
	 */
	private static final long FORUM = 3;

	/**
	 * Lists the labels of a card's rows in their order.
	 */
	private List<String> rows(int cardId) {
		return texts(main.findViewById(cardId), R.id.row_label);
	}

	private void openForum() {
		openModule("Coupon forum");
		// The forum card turns visible only once loading has finished.
		waitUntil(() -> main.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
	}

	private void openForumSignedIn() {
		// Credentials stored before opening make the screen load as the seeded member alice.
		ForumModule module = app().forumStore.getModule(FORUM);
		app().forumCredentials.setUserName(module, "alice");
		app().forumCredentials.setPassword(module, "alice-pass");
		openForum();
	}

	private ForumAccountFragment fragment() {
		// The account screen is the fragment in main's content container.
		return (ForumAccountFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static void submit(ForumSignInActivity form, String userName, String password) {
		((EditText) form.findViewById(R.id.user_name)).setText(userName);
		((EditText) form.findViewById(R.id.password)).setText(password);
		// The click only starts the request; callers wait for its outcome.
		form.findViewById(R.id.sign_in).performClick();
	}

	/** Builds the list screen that the intent starts and gives what it lists once loaded. */
	private static <T extends AppCompatActivity> List<String> listed(Class<T> type, Intent intent) {
		// The intent's target and forum id are checked before the screen is built from it.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		assertEquals(FORUM, intent.getLongExtra("ARG_MODULE_ID", 0));
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		// The list fragment fills the new screen's android.R.id.content.
		ListFragment list = (ListFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// The adapter appears once loading ends, even when the list is empty.
		waitUntil(() -> list.getListAdapter() != null);
		return items(list);
	}

	private Menu menu() {
		// Running the looper first applies any pending menu update before the menu is read.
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
		// Sign-in is requested for a result with request code 3.
		assertEquals(3, request.requestCode);
		assertEquals(ForumSignInActivity.class.getName(), request.intent.getComponent().getClassName());

		final ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, request.intent).setup().get();
		submit(signIn, "alice", "alice-pass");
		waitUntil(() -> signIn.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertEquals("alice", app().forumCredentials.getUserName(app().forumStore.getModule(FORUM)));

		// The form and main are built separately, so the form's result is delivered to main by
		// hand.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
		waitUntil(() -> rows(R.id.card_account).contains("Profile"));
		// Once signed in, the account rows become Messages, Profile and Sign out, and the header
		// shows the user name.
		assertEquals(Arrays.asList("Messages", "Profile", "Sign out"), rows(R.id.card_account));
		assertEquals(Arrays.asList("alice"), texts(main.findViewById(R.id.card_account), R.id.card_header_title));
	}

	@Test
	public void aRefusedSignInSaysSoAndStays() {
		Intent intent = new Intent(app(), ForumSignInActivity.class).putExtra("ARG_MODULE_ID", FORUM);
		ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
		submit(signIn, "alice", "guess");
		waitUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(signIn.isFinishing());
		assertFalse(app().forumStore.hasCredentials());
		assertNull(app().forumCredentials.getUserName(app().forumStore.getModule(FORUM)));
	}

	@Test
	public void signingUpCreatesTheMemberAndSignsItInButATakenNameStays() {
		openForum();
		tapRow(main.findViewById(R.id.card_account), "Sign up");
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// Sign-up is requested with request code 7.
		assertEquals(7, request.requestCode);
		assertEquals(ForumSignUpActivity.class.getName(), request.intent.getComponent().getClassName());

		final ForumSignUpActivity signUp = Robolectric.buildActivity(ForumSignUpActivity.class, request.intent).setup().get();
		// "Bob" is refused as taken, although the seeded name is "bob" in lowercase.
		submit(signUp, "Bob", "other");
		waitUntil(() -> "User name is taken".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(signUp.isFinishing());

		submit(signUp, "erin", "erin-pass");
		waitUntil(() -> signUp.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
		assertEquals("erin-pass", app().forumCredentials.getPassword(app().forumStore.getModule(FORUM)));
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
		waitUntil(() -> rows(R.id.card_account).contains("Profile"));
		assertEquals(Arrays.asList("erin"), texts(main.findViewById(R.id.card_account), R.id.card_header_title));
		// The member count rises from the 4 seeded members (alice, bob, carol, dave) to 5 once
		// erin is added.
		assertEquals(Integer.valueOf(5), app().forumStore.getStatistics(FORUM).data.members);
	}

	@Test
	public void thePeopleRowListsTheMembers() {
		openForumSignedIn();
		tapRow(main.findViewById(R.id.card_forum), "People");
		assertEquals(Arrays.asList("alice", "bob", "carol", "dave"), listed(ForumPeopleActivity.class, shadowOf(app()).getNextStartedActivity()));
	}

	@Test
	public void theMessagesRowListsTheMembersMessages() {
		openForumSignedIn();
		tapRow(main.findViewById(R.id.card_account), "Messages");
		// Each message is listed as sender, colon, text.
		assertEquals(Arrays.asList("bob: Thanks for the grocery list!", "carol: Is the bakery coupon still valid?"),
				listed(ForumMessageActivity.class, shadowOf(app()).getNextStartedActivity()));
	}

	@Test
	public void theConversationsRowListsTheMembersConversations() {
		openForumSignedIn();
		// The Conversations row appears only after the flag is exactly "1" and refresh rebuilds
		// the cards.
		app().forumStore.getModule(FORUM).config.conversationEnabled = "1";
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		waitUntil(() -> rows(R.id.card_account).contains("Conversations"));
		tapRow(main.findViewById(R.id.card_account), "Conversations");
		assertEquals(Arrays.asList("Coupon swap meet"), listed(ForumConversationActivity.class, shadowOf(app()).getNextStartedActivity()));
	}

	@Test
	public void aMembersListIsRefusedWithoutValidCredentials() {
		app().forumStore.setCredentials("alice", "guess");
		Intent intent = new Intent(app(), ForumMessageActivity.class).putExtra("ARG_MODULE_ID", FORUM);
		assertEquals(Arrays.asList(), listed(ForumMessageActivity.class, intent));
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signingOutClearsBothCopiesOfTheCredentials() {
		openForumSignedIn();
		tapRow(main.findViewById(R.id.card_account), "Sign out");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog clears the credentials from both forumCredentials and forumStore,
		// and the card returns to its guest rows.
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
		// Search stays hidden for a guest until signing in makes it visible.
		assertFalse(menu().findItem(R.id.menu_search).isVisible());
		ForumModule module = app().forumStore.getModule(FORUM);
		app().forumCredentials.setUserName(module, "alice");
		app().forumCredentials.setPassword(module, "alice-pass");
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		waitUntil(() -> rows(R.id.card_account).contains("Profile"));

		Menu menu = menu();
		assertTrue(menu.findItem(R.id.menu_search).isVisible());
		((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("Cashback", true);
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals("Cashback", started.getStringExtra("ARG_SEARCH_QUERY"));
		assertEquals(Arrays.asList("Best cashback cards"), listed(ForumSearchActivity.class, started));
	}

	@Test
	public void guestsSearchWhenTheForumEnablesIt() {
		openForum();
		app().forumStore.getModule(FORUM).config.guestSearchEnabled = "1";
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		// With guest search enabled, search appears while the account card keeps its guest rows.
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
		// A result with request code 111 reloads the cards the same way refresh does, so turning
		// messageEnabled off removes the Messages row.
		fragment().onActivityResult(111, Activity.RESULT_OK, null);
		waitUntil(() -> !rows(R.id.card_account).contains("Messages"));
		assertEquals(Arrays.asList("Profile", "Sign out"), rows(R.id.card_account));
	}

	@Test
	public void rowsFollowTheForumConfigOnlyForTheExactValueOne() {
		openForum();
		ForumModule module = app().forumStore.getModule(FORUM);
		// "true" and "yes" both count as off, so People stays hidden and Sign up disappears.
		module.config.guestPeopleEnabled = "true";
		module.config.signUpEnabled = "yes";
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		waitUntil(() -> rows(R.id.card_account).equals(Arrays.asList("Sign in")));
		assertEquals(Arrays.asList("Statistics"), rows(R.id.card_forum));

		// Only "1" turns People on, and peopleHidden set to "1" later hides it again even though
		// guestPeopleEnabled stays on.
		module.config.guestPeopleEnabled = "1";
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		waitUntil(() -> rows(R.id.card_forum).equals(Arrays.asList("People", "Statistics")));

		module.config.peopleHidden = "1";
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		waitUntil(() -> rows(R.id.card_forum).equals(Arrays.asList("Statistics")));
	}
}
