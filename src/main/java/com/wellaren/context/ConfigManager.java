/*
 * Loads config.properties from the APK's assets in the constructor and copies three keys into a
 * mutable Config, which the rest of the app reads directly.
 */
package com.wellaren.context;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the app's settings once from assets/config.properties.
 */
public final class ConfigManager {
	public final Config	config	= new Config();

	public ConfigManager(final Context context) {
		final Properties properties = new Properties();
		try (InputStream in = context.getAssets().open("config.properties")) {
			properties.load(in);
		} catch (IOException ex) {
			// A missing or unreadable file makes ApplicationContext.onCreate throw, so the app
			// fails to start.
			throw new IllegalStateException(ex);
		}
		// A key that is absent from the file leaves its field null.
		config.PrimaryBgColor = properties.getProperty("PrimaryBgColor");
		config.ActionBarBgColor = properties.getProperty("ActionBarBgColor");
		config.ForumUrl = properties.getProperty("ForumUrl");
	}

	public static final class Config {
		/** "DARK" gives the dark layouts, anything else the light ones. */
		public String	PrimaryBgColor;
		public String	ActionBarBgColor;
		/** The forum server's base address. */
		public String	ForumUrl;
	}
}
