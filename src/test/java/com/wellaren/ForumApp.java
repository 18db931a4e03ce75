/*
 * Test helpers for starting the app. launch swaps Robolectric's AsyncTask executor for a paused
 * one, so every background load waits in background until settle runs it. Tests can also count
 * queued tasks with background.runAll().
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shopping.in.shine.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as its launcher does and runs its background tasks when asked. */
public final class ForumApp {
	/**
	 * Replaced on every launch; runAll returns how many queued tasks it ran.
	 */
	public static PausedExecutorService	background;

	public static ApplicationContext app() {
		return (ApplicationContext) RuntimeEnvironment.getApplication();
	}

	/** Launches MainActivity with the given extras; settle() then runs its loads. */
	public static MainActivity launch(final Intent extras) {
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// The launcher intent, so the app starts as it would from the home screen; the caller's
		// extras are merged into it.
		final Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return Robolectric.buildActivity(MainActivity.class, intent.putExtras(extras)).setup().get();
	}

	/** Runs the queued background tasks and the main looper until neither has work. */
	public static void settle() {
		// Finished background tasks post their results to the main looper, and those may queue
		// more tasks. The loop therefore repeats until runAll finds nothing left.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
	}

	/** A card's header title, then each row's label. */
	public static List<String> labels(final MainActivity activity, final int cardId) {
		final List<String> labels = new ArrayList<String>();
		final ViewGroup card = (ViewGroup) activity.findViewById(cardId);
		for (int i = 0; i < card.getChildCount(); i++) {
			// Child 0 is the card header; every later child is a row with a row_label.
			final View title = card.getChildAt(i).findViewById(i == 0 ? R.id.card_header_title : R.id.row_label);
			labels.add(((TextView) title).getText().toString());
		}
		return labels;
	}
}
