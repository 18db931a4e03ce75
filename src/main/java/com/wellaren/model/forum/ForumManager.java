/*
 * Talks to the forum at the config's ForumUrl. Every request goes through get, which sends the
 * held session as X-Api-Key and Cookie headers and turns a 401 into null. The session is one pair
 * for the whole app, not one per module. refreshCurrentUser copies that pair from PreferenceStore
 * before loading. Results are stored on the ForumModule for the given id, which getModule creates
 * on first use.
 */
package com.wellaren.model.forum;

import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The forum API client. It holds the session (API key and cookie) in memory and one ForumModule per
 * module id for the app's life.
 */
public final class ForumManager {
	public volatile String					authApiKey;
	public volatile String					authCookie;

	private final ApplicationContext		appContext;
	private final Map<Long, ForumModule>	modules	= new HashMap<Long, ForumModule>();

	public ForumManager(final ApplicationContext context) {
		appContext = context;
	}

	/**
	 * Synchronized so that calls from different threads cannot create two modules for one id.
	 */
	public final synchronized ForumModule getModule(final long moduleId) {
		ForumModule module = modules.get(moduleId);
		if (module == null) {
			module = new ForumModule(moduleId);
			modules.put(moduleId, module);
		}
		return module;
	}

	public final boolean hasSession() {
		// True when either half is held; get sends whichever half is set.
		return authApiKey != null || authCookie != null;
	}

	public final void setSession(final String apiKey, final String cookie) {
		authApiKey = apiKey;
		authCookie = cookie;
	}

	/**
	 * Throws IOException on a 401 or on any code other than 200. Because the assignment comes
	 * last, the module keeps its previous config when this fails.
	 */
	public final void loadForumConfig(final long moduleId) throws IOException, JSONException {
		final JSONObject json = get("/config");
		if (json == null) {
			throw new IOException("The forum refused its config");
		}
		final ForumConfig config = new ForumConfig();
		config.peopleFlag = json.optString("peopleFlag", null);
		config.signUpFlag = json.optString("signUpFlag", null);
		config.searchFlag = json.optString("searchFlag", null);
		config.messageFlag = json.optString("messageFlag", null);
		config.conversationFlag = json.optString("conversationFlag", null);
		config.restrictedFlag = json.optString("restrictedFlag", null);
		// Every successful call installs a new ForumConfig object, assigned only once it is fully
		// filled.
		getModule(moduleId).forumConfig = config;
	}

	/**
	 * Loads the user of the held session; when the forum answers that nobody is signed in (401), the
	 * module's current user is null.
	 */
	public final void loadCurrentUser(final long moduleId) throws IOException, JSONException {
		final JSONObject json = get("/user");
		ForumUser user = null;
		if (json != null) {
			user = new ForumUser();
			// A missing userId throws JSONException before the assignment below, so the module
			// keeps its previous user.
			user.userId = json.getLong("userId");
			user.userName = json.optString("userName", null);
			user.avatarUrl = json.optString("avatarUrl", null);
		}
		getModule(moduleId).currentUser = user;
	}

	/**
	 * Takes the session again from the saved key and cookie and loads the current user with it.
	 * Returns false, and reports, when the forum could not be asked.
	 */
	public final boolean refreshCurrentUser(final long moduleId) {
		final ForumModule module = getModule(moduleId);
		// For a module with nothing saved both values are null. That clears the held session, and
		// the request goes out without session headers.
		setSession(appContext.preferenceStore.getForumApiKey(module), appContext.preferenceStore.getForumCookie(module));
		try {
			loadCurrentUser(moduleId);
		} catch (Exception ex) {
			ErrorReporter.report(ex);
			return false;
		}
		return true;
	}

	/** GETs the path with the held session; null when the forum answers 401. */
	private JSONObject get(final String path) throws IOException, JSONException {
		final HttpURLConnection connection = (HttpURLConnection) new URL(appContext.configManager.config.ForumUrl + path).openConnection();
		try {
			if (authApiKey != null) {
				connection.setRequestProperty("X-Api-Key", authApiKey);
			}
			if (authCookie != null) {
				connection.setRequestProperty("Cookie", authCookie);
			}
			final int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
				return null;
			}
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("The forum answered " + code + " to " + path);
			}
			try (InputStream in = connection.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} finally {
			// Runs on every path, including the early 401 return and thrown errors.
			connection.disconnect();
		}
	}
}
