/*
 * Runs the whole app against a local ForumServer to show real output, with no asserts. Only a
 * failing step ends the run early, and the finally block always stops the server so its port is
 * freed.
 */
package com.wellaren;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.shopping.in.shine.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.stubs.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app under Robolectric, its host here: the forum server stand-in on the config's port with
 * stubs/forum-data.json, then MainActivity. Prints what the screen shows, writes target/screen.png, then opens the drawer and prints it.
 * -Dforum.apiKey and -Dforum.cookie give a saved sign-in. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class StartApp {
	@Test
	public void start() throws Exception {
		final ApplicationContext app = ForumApp.app();
		// The server takes its port from ForumUrl, so the URL must name one. The data file path is
		// relative to the working directory.
		final ForumServer server = new ForumServer(Uri.parse(app.configManager.config.ForumUrl).getPort(),
				new String(Files.readAllBytes(Paths.get("stubs/forum-data.json")), "UTF-8"));
		server.start();
		try {
			// Module 0 is used because launch passes no ARG_MODULE_ID. An unset forum.cookie saves
			// null, which clears the cookie.
			if (System.getProperty("forum.apiKey") != null) {
				app.preferenceStore.saveForumApiKey(app.forumManager.getModule(0), System.getProperty("forum.apiKey"));
				app.preferenceStore.saveForumCookie(app.forumManager.getModule(0), System.getProperty("forum.cookie"));
			}
			final MainActivity activity = ForumApp.launch(new Intent());
			ForumApp.settle();
			System.out.println("Account card: " + ForumApp.labels(activity, R.id.card_account));
			System.out.println("Forum card: " + ForumApp.labels(activity, R.id.card_forum));
			final View window = activity.getWindow().getDecorView();
			// Sized from the decor view, which setup() in launch has already laid out.
			final Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			// The image pipeline loads the avatar on its own threads, and the first draw starts its fade-in.
			Thread.sleep(500);
			ForumApp.settle();
			window.draw(new Canvas(bitmap));
			// SystemClock.sleep moves Robolectric's clock instead of waiting, so the second draw
			// sees the fade one second further on.
			SystemClock.sleep(1000);
			window.draw(new Canvas(bitmap));
			try (OutputStream out = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture: target/screen.png");

			((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
			ForumApp.settle();
			System.out.println("Drawer: " + ((TextView) activity.findViewById(R.id.drawer)).getText());
		} finally {
			server.stop();
		}
	}
}
