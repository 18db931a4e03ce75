/*
 * Drives ForumAccountFragment through MainActivity against a local ForumServer and asserts what
 * the cards, menu and started screens show. Each test calls open first and then settle to finish
 * the loads. signIn only writes preferences, so a refresh must follow before the app uses the
 * session. Robolectric builds a fresh application for each test, so config edits made here do not
 * carry over.
 */
package com.wellaren.forum.account;

import static com.wellaren.ForumApp.labels;
import static com.wellaren.ForumApp.settle;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shopping.in.shine.R;
import com.wellaren.ForumApp;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.*;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumConfig;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.stubs.ForumServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class ForumAccountFragmentTest {
	private ForumServer			server;
	private ApplicationContext	app;
	private ForumModule			module;

	/** Starts the forum stand-in with these config flags and user Ada (key k, cookie c), then the app on module 5. */
	private MainActivity open(final String flags, final boolean savedSignIn) throws Exception {
		// Flags are spliced in raw, so callers pass JSON members such as "searchFlag": "1"; an
		// empty string gives a config with no flags.
		server = new ForumServer(0, "{\"config\": {" + flags + "}, \"users\": [{\"apiKey\": \"k\", \"cookie\": \"c\", \"userId\": 7, \"userName\": \"Ada\"}]}");
		server.start();
		app = ForumApp.app();
		// below target 24 an activity start from outside an activity needs FLAG_ACTIVITY_NEW_TASK, as on Android 6 and older
		app.getApplicationInfo().targetSdkVersion = 23;
		// Port 0 let the system pick a free port, so the app's base URL is pointed at the port
		// actually bound.
		app.configManager.config.ForumUrl = "http://127.0.0.1:" + server.getPort();
		module = app.forumManager.getModule(5);
		// Saving before launch means the very first load already finds the sign-in.
		if (savedSignIn) {
			signIn();
		}
		// The id must be a long extra, because MainActivity reads it with getLongExtra.
		return ForumApp.launch(new Intent().putExtra("ARG_MODULE_ID", 5L));
	}

	/**
	 * Writes only preferences; tests refresh afterwards so that a new load reads them.
	 */
	private void signIn() {
		app.preferenceStore.saveForumApiKey(module, "k");
		app.preferenceStore.saveForumCookie(module, "c");
	}

	private static void refresh(final MainActivity activity) {
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		settle();
	}

	/**
	 * Child 0 is the header, so the first row is at index 1.
	 */
	private static void click(final MainActivity activity, final int cardId, final int row) {
		((ViewGroup) activity.findViewById(cardId)).getChildAt(row).performClick();
	}

	private void assertStarted(final Class<?> screen, final Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Every started screen must receive the module id; a 0 would mean the id was dropped.
		assertEquals(5L, intent.getLongExtra("ARG_MODULE_ID", 0));
	}

	private static MenuItem menuItem(final MainActivity activity, final int id) {
		// The menu is rebuilt and settled so the item reflects the current state, such as a colour
		// changed after the last build.
		activity.invalidateOptionsMenu();
		settle();
		return shadowOf(activity).getOptionsMenu().findItem(id);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void opensDarkOrLightLayoutShowsCardsAfterLoadAndFadesProgress() throws Exception {
		// Set before open so the fragment inflates with it. Only the exact string "DARK" picks the
		// dark layout, as the lowercase case below shows.
		ForumApp.app().configManager.config.PrimaryBgColor = "DARK";
		MainActivity activity = open("", false);
		final View progress = activity.findViewById(R.id.progress);
		// Before settle no load has run, so the cards are hidden and progress is showing.
		assertEquals(View.GONE, activity.findViewById(R.id.card_account).getVisibility());
		assertEquals(View.VISIBLE, progress.getVisibility());
		settle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.card_account).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.card_forum).getVisibility());
		// The progress view fades out after the load; a second of looper time takes it to GONE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(0xFF212121, background(activity));

		app.configManager.config.PrimaryBgColor = "dark";
		activity = ForumApp.launch(new Intent());
		// Lowercase "dark" gives the light background, so the comparison is case-sensitive.
		assertEquals(0xFFECEFF1, background(activity));
	}

	private static int background(final MainActivity activity) {
		return ((ColorDrawable) activity.getSupportFragmentManager().findFragmentById(R.id.container).getView().getBackground()).getColor();
	}

	@Test
	public void loadTakesSavedSignInAndConfigOnce() throws Exception {
		final MainActivity activity = open("\"signUpFlag\": \"1\"", true);
		settle();
		assertEquals("k", app.forumManager.authApiKey);
		assertEquals("c", app.forumManager.authCookie);
		assertEquals("Ada", labels(activity, R.id.card_account).get(0));
		final ForumConfig config = module.forumConfig;
		// loadForumConfig builds a new ForumConfig on every call, so getting the same object back
		// shows that refresh did not fetch the config again.
		refresh(activity);
		assertSame(config, module.forumConfig);
	}

	@Test
	public void unreachableForumIsReportedAndShowsSignedOut() throws Exception {
		final MainActivity activity = open("\"signUpFlag\": \"1\"", true);
		// Stopped after launch but before settle, so every queued load meets a closed port.
		server.stop();
		settle();
		assertFalse(ShadowLog.getLogsForTag("ErrorReporter").isEmpty());
		// Sign up is left out even though the data sets signUpFlag, because no config ever
		// arrived.
		assertEquals(asList("Account", "Sign in"), labels(activity, R.id.card_account));
	}

	@Test
	public void accountCardShowsTheRowsOfItsState() throws Exception {
		final MainActivity activity = open("\"signUpFlag\": \"1\", \"messageFlag\": \"1\"", false);
		settle();
		// Signed out, the card shows Sign in, plus Sign up because signUpFlag is 1.
		assertEquals(asList("Account", "Sign in", "Sign up"), labels(activity, R.id.card_account));
		signIn();
		refresh(activity);
		// Signed in, the header becomes the user's name. Messages shows because messageFlag is
		// set, and there is no conversation row because conversationFlag is absent.
		assertEquals(asList("Ada", "Messages", "Profile", "Sign out"), labels(activity, R.id.card_account));
	}

	@Test
	public void accountRowsOpenTheirScreens() throws Exception {
		final MainActivity activity = open("\"signUpFlag\": \"1\", \"messageFlag\": \"1\", \"conversationFlag\": \"1\"", false);
		settle();
		click(activity, R.id.card_account, 1);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertStarted(ForumSignInActivity.class, started.intent);
		// Sign in and sign up start for a result on the activity, with request codes 3 and 7. The
		// signed-in rows below start without a result and are seen on the application.
		assertEquals(3, started.requestCode);
		click(activity, R.id.card_account, 2);
		started = shadowOf(activity).getNextStartedActivityForResult();
		assertStarted(ForumSignUpActivity.class, started.intent);
		assertEquals(7, started.requestCode);

		signIn();
		refresh(activity);
		// With conversationFlag on, signed-in rows 1 to 3 open messages, conversations and the
		// profile.
		click(activity, R.id.card_account, 1);
		assertStarted(ForumMessageActivity.class, shadowOf(app).getNextStartedActivity());
		click(activity, R.id.card_account, 2);
		assertStarted(ForumConversationActivity.class, shadowOf(app).getNextStartedActivity());
		click(activity, R.id.card_account, 3);
		final Intent profile = shadowOf(app).getNextStartedActivity();
		assertStarted(ForumProfileActivity.class, profile);
		assertEquals("Ada", profile.getStringExtra("ARG_USER_NAME"));
		assertEquals(7L, profile.getLongExtra("ARG_USER_ID", 0));
	}

	@Test
	public void signOutAsksThenLeavesEverythingSignedOut() throws Exception {
		final MainActivity activity = open("\"signUpFlag\": \"1\"", true);
		settle();
		click(activity, R.id.card_account, 2);
		// The negative button cancels, so the rows and the saved key stay as they were.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(asList("Ada", "Profile", "Sign out"), labels(activity, R.id.card_account));
		assertEquals("k", app.preferenceStore.getForumApiKey(module));

		click(activity, R.id.card_account, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The drawer label already reads signed out before any background work runs.
		assertEquals("Account", ((TextView) activity.findViewById(R.id.drawer)).getText().toString());
		settle();
		assertEquals(asList("Account", "Sign in", "Sign up"), labels(activity, R.id.card_account));
		assertNull(app.preferenceStore.getForumApiKey(module));
		assertNull(app.preferenceStore.getForumCookie(module));
		// Signing out clears both the saved pair and the in-memory session.
		assertNull(app.forumManager.authApiKey);
		assertNull(app.forumManager.authCookie);
	}

	@Test
	public void forumCardShowsPeopleByItsRuleAndOpensItsScreens() throws Exception {
		final MainActivity activity = open("\"peopleFlag\": \"1\"", false);
		settle();
		// The expected rows fit one rule: People shows when the module is not restricted and
		// either peopleFlag is 1 or someone is signed in.
		assertEquals(asList("Forum", "People", "Statistics"), labels(activity, R.id.card_forum));
		click(activity, R.id.card_forum, 1);
		assertStarted(ForumPeopleActivity.class, shadowOf(app).getNextStartedActivity());
		click(activity, R.id.card_forum, 2);
		assertStarted(ForumStatisticsActivity.class, shadowOf(app).getNextStartedActivity());

		// Editing the loaded config in place works because refresh keeps the same ForumConfig
		// object.
		module.forumConfig.peopleFlag = "0";
		refresh(activity);
		// With the flag at 0 and nobody signed in, People is hidden.
		assertEquals(asList("Forum", "Statistics"), labels(activity, R.id.card_forum));
		signIn();
		refresh(activity);
		// Once signed in, People is back although the flag is still 0.
		assertEquals(asList("Forum", "People", "Statistics"), labels(activity, R.id.card_forum));
		module.forumConfig.restrictedFlag = "1";
		refresh(activity);
		// Restricted hides People even for a signed-in user.
		assertEquals(asList("Forum", "Statistics"), labels(activity, R.id.card_forum));
	}

	@Test
	public void refreshStartsNoSecondLoadWhileOneRuns() throws Exception {
		final MainActivity activity = open("", false);
		settle();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// Two clicks with no settle between them queue only one task, so the second click sees a
		// load still running.
		assertEquals(1, ForumApp.background.runAll());
	}

	@Test
	public void searchIsHiddenWhenModuleCantSearchAndNobodySignedIn() throws Exception {
		final MainActivity activity = open("\"searchFlag\": \"0\"", false);
		settle();
		// With searchFlag 0, the search item shows only once someone is signed in.
		assertFalse(menuItem(activity, R.id.menu_search).isVisible());
		signIn();
		refresh(activity);
		assertTrue(menuItem(activity, R.id.menu_search).isVisible());
	}

	@Test
	public void menuIconsContrastWithTheActionBarAndABadColourIsReported() throws Exception {
		ForumApp.app().configManager.config.ActionBarBgColor = "not a colour";
		final MainActivity activity = open("\"searchFlag\": \"1\"", false);
		settle();
		// A colour that cannot be parsed is reported but does not stop the load.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.card_account).getVisibility());
		assertFalse(ShadowLog.getLogsForTag("ErrorReporter").isEmpty());
		app.configManager.config.ActionBarBgColor = "#202020";
		// #202020 has brightness 32, which is below 128, so ColorUtils picks white icons.
		assertEquals(0xFFFFFFFF, centre(menuItem(activity, R.id.menu_refresh).getIcon()));
		app.configManager.config.ActionBarBgColor = "#3CB2EF";
		// #3CB2EF has brightness 149, which is 128 or more, so the icons are black.
		assertEquals(0xFF000000, centre(menuItem(activity, R.id.menu_search).getIcon()));
	}

	private static int centre(final Drawable icon) {
		// Draws the icon at 24×24 and samples the centre pixel, so the icon must be opaque there.
		final Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		icon.setBounds(0, 0, 24, 24);
		icon.draw(new Canvas(bitmap));
		return bitmap.getPixel(12, 12);
	}

	@Test
	public void submittedSearchOpensSearchScreenAndCollapses() throws Exception {
		final MainActivity activity = open("\"searchFlag\": \"1\"", false);
		settle();
		final MenuItem search = menuItem(activity, R.id.menu_search);
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("cats", true);
		final Intent intent = shadowOf(app).getNextStartedActivity();
		assertStarted(ForumSearchActivity.class, intent);
		assertEquals("cats", intent.getStringExtra("ARG_SEARCH_QUERY"));
		assertFalse(search.isActionViewExpanded());
	}

	@Test
	public void activityResultReloadsOnlyFor111() throws Exception {
		final MainActivity activity = open("", false);
		settle();
		final ForumAccountFragment fragment = (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		// Request code 3 is the sign-in code, yet its result queues no load; only 111 does.
		fragment.onActivityResult(3, 0, null);
		assertEquals(0, ForumApp.background.runAll());
		fragment.onActivityResult(111, 0, null);
		assertEquals(1, ForumApp.background.runAll());
	}
}
