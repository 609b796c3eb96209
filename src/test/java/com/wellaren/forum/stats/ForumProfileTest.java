/*
 * Robolectric tests of the forum user-profile screen, reached the way a user reaches it.
 * Credentials for forum module 3 are stored, the forum module is opened, the Profile row of its
 * account card is tapped, and the activity is built from the intent that tap started. open() keeps
 * the built activity in the profile field, which every later assertion in a test reads. The tests
 * cover the pager tabs, the stats card, the error path for an unknown name and the topic lists on
 * the pager pages.
 */
package com.wellaren.forum.stats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coupons.coupons_finder.R;
import com.wellaren.AppTest;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.model.forum.ForumModule;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

public class ForumProfileTest extends AppTest {
	private ForumProfileActivity profile;

	/** Signs in with saved credentials and opens the PROFILE row of the forum module. */
	private Intent profileIntent() {
		// Credentials are stored before the module opens; the wait below then holds until the
		// account card lists a Profile row.
		ForumModule module = app().forumStore.getModule(3);
		app().forumCredentials.setUserName(module, "alice");
		app().forumCredentials.setPassword(module, "alice-pass");
		openModule("Coupon forum");
		waitUntil(() -> texts(main.findViewById(R.id.card_account), R.id.row_label).contains("Profile"));
		tapRow(main.findViewById(R.id.card_account), "Profile");
		// Null when the tap started nothing, so a missing intent fails at the extras checks in the
		// tabs test.
		return shadowOf(app()).getNextStartedActivity();
	}

	private void open(Intent intent) {
		// setup() runs the lifecycle through resume, and visible() makes the activity's views
		// visible so the visibility checks in the tests can hold.
		profile = Robolectric.buildActivity(ForumProfileActivity.class, intent).setup().visible().get();
		idle();
	}

	private List<String> topics(int page) {
		// The activity's first fragment hosts the pager, and its child fragments are read by page
		// index: page 1 is the "Started by" list and page 2 the next tab.
		return items((ListFragment) profile.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(page));
	}

	@Test
	public void tabsShowThePagerTitlesAndSelectTheirPage() {
		Intent intent = profileIntent();
		assertEquals("alice", intent.getStringExtra("ARG_USER_NAME"));
		// The id "1" matches the userId the data store gives alice after sign-in.
		assertEquals("1", intent.getStringExtra("ARG_USER_ID"));
		open(intent);

		ViewGroup tabs = (ViewGroup) ((ViewGroup) profile.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals(3, tabs.getChildCount());
		assertEquals("Started by", ((TextView) tabs.getChildAt(1)).getText().toString());
		// Clicking the third tab view must move the pager to item 2.
		tabs.getChildAt(2).performClick();
		assertEquals(2, ((ViewPager) profile.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void profileCardShowsTheUsersRowsCutAndFiltered() {
		// The "Registered on" value is formatted in the default zone, so the zone is fixed before
		// the screen loads; the expected "3/14/21 6:30 PM" holds only in that zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		open(profileIntent());
		View card = profile.findViewById(R.id.card_profile_stats);
		waitUntil(() -> card.getVisibility() == View.VISIBLE);

		assertEquals(Arrays.asList("alice"), texts(card, R.id.card_header_title));
		ImageView avatar = card.findViewById(R.id.card_header_ico);
		assertEquals(R.drawable.default_avatar_light, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		assertEquals(Arrays.asList("Online", "Last activity", "Registered on", "Posts", "Following", "Followers", "Location", "Favourite store"),
				texts(card, R.id.row_label));
		List<String> values = texts(card, R.id.row_value);
		// Index 1, Last activity, is skipped, and index 2 is checked on its own below. The store
		// name is cut to its first 19 characters plus "...", giving "The corner bakery o...",
		// while the toast after the tap carries the whole name.
		assertEquals(Arrays.asList("Yes", "3", "1", "2", "Lisbon", "The corner bakery o..."), Arrays.asList(values.get(0), values.get(3), values.get(4), values.get(5), values.get(6), values.get(7)));
		assertEquals("3/14/21 6:30 PM", values.get(2));
		tapRow(card, "Favourite store");
		assertEquals("The corner bakery on Rua Augusta", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnknownUserShowsTheEmptyViewAndTheError() {
		// Built by hand rather than through profileIntent(), so only a module id and an unknown
		// name reach the activity.
		open(new Intent(app(), ForumProfileActivity.class).putExtra("ARG_MODULE_ID", 3L).putExtra("ARG_USER_NAME", "zed"));
		waitUntil(() -> profile.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals("Unknown user", ShadowToast.getTextOfLatestToast());
		// On failure the stats card stays hidden while the empty view is shown.
		assertEquals(View.GONE, profile.findViewById(R.id.card_profile_stats).getVisibility());
	}

	@Test
	public void topicTabsListTheTopicsTheUserStartedAndRepliedTo() {
		open(profileIntent());
		waitUntil(() -> topics(1).size() == 2);
		assertEquals(Arrays.asList("Weekly grocery coupons", "Printable coupons that still work"), topics(1));

		((ViewPager) profile.findViewById(R.id.pager)).setCurrentItem(2);
		// Lets the page-2 list be created before it is read.
		idle();
		waitUntil(() -> topics(2).size() == 1);
		assertEquals(Arrays.asList("Best cashback cards"), topics(2));
	}
}
