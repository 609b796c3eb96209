/*
 * Reuses AppTest's helpers through an object of it, so the screen is built the same way as in the
 * tests. Output goes to standard output and to a PNG drawn at a fixed 1080 × 1920 size.
 */
package com.wellaren;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.BindException;

/**
 * Starts the app as the launcher does (MainActivity under Robolectric), with the forum server
 * stand-in unless one already runs, opens the module named by -Dmodule when given, then prints
 * the text on the screen and writes a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		ForumServer server = null;
		try {
			// A BindException means the port is taken, and the server already on it is used and
			// left running.
			server = new ForumServer("stubs/forum-server/seed.tsv").start(AppTest.FORUM_PORT);
		} catch (BindException ex) {
			System.out.println("Using the forum server that already runs on port " + AppTest.FORUM_PORT);
		}
		// AppTest is abstract, so an empty subclass is made; its @Before and @After methods do not
		// run, because JUnit runs them only for the test class.
		AppTest screen = new AppTest() {
		};
		String module = System.getProperty("module");
		if (module != null && !module.isEmpty()) {
			screen.openModule(module);
			// A fixed one-second pause gives background loading time to finish, and the idle below
			// then runs what that loading posted to the UI thread.
			Thread.sleep(1000);
		} else {
			// Without a module only the launcher screen is built.
			screen.main = Robolectric.buildActivity(com.wellaren.activity.MainActivity.class).setup().get();
		}
		AppTest.idle();
		View root = screen.main.getWindow().getDecorView();
		System.out.println("Screen of " + screen.main.getTitle() + ":");
		print(root);
		// The view is measured and laid out at the same size as the bitmap, so the drawing fills
		// it exactly.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/screen.png");
		// Only a server started by this run is stopped.
		if (server != null) {
			server.stop();
		}
	}

	private static void print(View view) {
		// A view that is hidden or gone is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out of the printout.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
