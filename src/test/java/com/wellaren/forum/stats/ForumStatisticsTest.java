/*
 * Robolectric tests of the forum statistics screen, opened through the Statistics row of the forum
 * card and built from the intent that row starts. The figures come from the forum server the tests
 * run against. The tests cover a first load, a refresh after another user signs in, a reload
 * through onActivityResult, and a load with the server stopped. The statistics field holds the
 * built activity for the test that set it.
 */
package com.wellaren.forum.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.coupons.coupons_finder.R;
import com.wellaren.AppTest;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ForumStatisticsTest extends AppTest {
	private ForumStatisticsActivity statistics;

	/** Opens the statistics screen the way a user does: forum module, then its Statistics row. */
	private void openStatistics() {
		openModule("Coupon forum");
		waitUntil(() -> main.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
		tapRow(main.findViewById(R.id.card_forum), "Statistics");
		Intent intent = shadowOf(app()).getNextStartedActivity();
		statistics = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
	}

	private ForumStatisticsFragment fragment() {
		// The fragment sits in the activity's content container, so it is found by
		// android.R.id.content.
		return (ForumStatisticsFragment) statistics.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void showsTheFiguresTheForumComputesAndToastsATappedValue() {
		openStatistics();
		View card = statistics.findViewById(R.id.card_statistics_stats);
		waitUntil(() -> card.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("Threads", "Posts", "Members", "Active members", "Online", "Guests online"), texts(card, R.id.row_label));
		// Values line up with the labels: 3 threads, 7 posts, 4 members, 3 active, 0 online, 1
		// guest online.
		assertEquals(Arrays.asList("3", "7", "4", "3", "0", "1"), texts(card, R.id.row_value));
		assertEquals(View.GONE, statistics.findViewById(R.id.empty).getVisibility());

		tapRow(card, "Posts");
		assertEquals("7", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshAndRequest111LoadTheFiguresAgain() {
		openStatistics();
		View card = statistics.findViewById(R.id.card_statistics_stats);
		waitUntil(() -> card.getVisibility() == View.VISIBLE);
		// Signing carol in changes the online counts the server reports; after the refresh Online
		// must read 1 and Guests online 0, instead of 0 and 1.
		app().forumStore.setCredentials("carol", "carol-pass");
		app().forumStore.signIn(3);

		shadowOf(statistics).clickMenuItem(R.id.menu_refresh);
		waitUntil(() -> texts(card, R.id.row_value).equals(Arrays.asList("3", "7", "4", "3", "1", "0")));

		app().forumStore.setCredentials("dave", "dave-pass");
		app().forumStore.signIn(3);
		// Calling onActivityResult directly with code 111 and RESULT_OK must reload as well; with
		// dave now signed in too, Online rises to 2.
		fragment().onActivityResult(111, Activity.RESULT_OK, null);
		waitUntil(() -> texts(card, R.id.row_value).get(4).equals("2"));
	}

	@Test
	public void aFailedLoadShowsTheEmptyViewAndTheError() throws Exception {
		// Stopping the server makes the load fail; finally restarts it so later tests find it
		// running.
		server.stop();
		try {
			openStatistics();
			waitUntil(() -> statistics.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, statistics.findViewById(R.id.card_statistics_stats).getVisibility());
			assertNotNull(ShadowToast.getTextOfLatestToast());
		} finally {
			startForumServer();
		}
	}
}
