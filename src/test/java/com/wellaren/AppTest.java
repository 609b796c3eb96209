package com.wellaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.coupons.coupons_finder.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric from MainActivity, with a fresh forum server stand-in for each test
 * on the port of the forum URL that res/raw/app_config.json gives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final int FORUM_PORT = 8765;
	protected ForumServer server;

	protected ActivityController<MainActivity> mainController;
	protected MainActivity main;

	@Before
	public void startForumServer() throws Exception {
		server = new ForumServer("stubs/forum-server/seed.tsv").start(FORUM_PORT);
	}

	@After
	public void stopForumServer() {
		server.stop();
	}

	protected static ApplicationContext app() {
		return (ApplicationContext) RuntimeEnvironment.getApplication();
	}

	/** Starts MainActivity as the launcher does and chooses the module with the given title. */
	protected MainActivity openModule(String title) {
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainController.get();
		ListView list = main.findViewById(R.id.module_list);
		for (int i = 0; i < list.getCount(); i++) {
			if (title.equals(list.getItemAtPosition(i))) {
				shadowOf(list).performItemClick(i);
			}
		}
		idle();
		return main;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background work and what it posts to the UI thread run until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition) {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				throw new AssertionError(ex);
			}
		}
		assertTrue("condition not met in time", condition.getAsBoolean());
	}

	/** The texts of the TextViews with the given id under the view, in order. */
	protected static List<String> texts(View root, int id) {
		List<String> texts = new ArrayList<String>();
		collect(root, id, texts);
		return texts;
	}

	private static void collect(View view, int id, List<String> texts) {
		if (view.getId() == id && view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, texts);
			}
		}
	}

	/** The texts that a list fragment shows. */
	protected static List<String> items(ListFragment fragment) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; fragment.getListAdapter() != null && i < fragment.getListAdapter().getCount(); i++) {
			items.add((String) fragment.getListAdapter().getItem(i));
		}
		return items;
	}

	/** Taps the card row with the given label. */
	protected static void tapRow(View card, String label) {
		for (int i = 0; i < ((ViewGroup) card).getChildCount(); i++) {
			View row = ((ViewGroup) card).getChildAt(i);
			if (texts(row, R.id.row_label).contains(label)) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no row " + label + " in " + texts(card, R.id.row_label));
	}
}
