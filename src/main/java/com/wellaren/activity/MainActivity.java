/*
 * Sets up the app's one screen. onCreate reads the module id, tints the action bar from the config
 * and keeps the drawer label in step with the module's sign-in state. On a first start it also
 * hands the id to a ForumAccountFragment. refreshDrawer is public so other code can update the
 * label after a sign-in change. It reads appContext, moduleId and drawer, which onCreate assigns
 * before its first call.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.shopping.in.shine.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.util.ErrorReporter;

/**
 * The launcher: shows ForumAccountFragment for the intent's ARG_MODULE_ID (0 when absent), with a drawer
 * that shows who is signed in.
 */
public final class MainActivity extends AppCompatActivity {
	private ApplicationContext	appContext;
	private long				moduleId;
	private TextView			drawer;

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		appContext = (ApplicationContext) getApplicationContext();
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		try {
			// A colour Color.parseColor cannot read throws here. The exception is reported and the
			// action bar keeps its theme background, so a bad config value does not stop the
			// start.
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.configManager.config.ActionBarBgColor)));
		} catch (Exception ex) {
			ErrorReporter.report(ex);
		}

		drawer = (TextView) findViewById(R.id.drawer);
		((DrawerLayout) findViewById(R.id.drawer_layout)).addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public final void onDrawerOpened(final View drawerView) {
				refreshDrawer();
			}
		});
		refreshDrawer();

		// After a recreation the fragment manager restores the fragment itself, and adding it
		// again would stack a second one.
		if (savedInstanceState == null) {
			final Bundle arguments = new Bundle();
			arguments.putLong("ARG_MODULE_ID", moduleId);
			final ForumAccountFragment fragment = new ForumAccountFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}

	/** Shows the module's state as it is now: the signed-in user's name, or "account". */
	public final void refreshDrawer() {
		final ForumModule module = appContext.forumManager.getModule(moduleId);
		// getModule creates an empty module for an unknown id, so module is never null here.
		drawer.setText(module.isSignedIn() ? module.currentUser.userName : getString(R.string.account));
	}
}
