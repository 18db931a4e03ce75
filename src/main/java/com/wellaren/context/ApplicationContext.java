/*
 * Builds the app-wide services once when the process starts. Fresco is initialised first, and the
 * public fields stay null until onCreate runs.
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.model.forum.ForumManager;

public final class ApplicationContext extends Application {
	public ConfigManager	configManager;
	public ForumManager		forumManager;
	public PreferenceStore	preferenceStore;

	@Override
	public final void onCreate() {
		super.onCreate();
		Fresco.initialize(this);
		configManager = new ConfigManager(this);
		preferenceStore = new PreferenceStore(this);
		forumManager = new ForumManager(this);
	}
}
