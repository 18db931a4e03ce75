/*
 * Persists each module's sign-in in the private "forum" SharedPreferences file under keys built
 * from the module id. For example, module 5 uses "ApiKey_5" and "Cookie_5".
 */
package com.wellaren.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumModule;

/**
 * Keeps the signed-in API key and cookie per forum module. Saving null clears the value.
 */
public final class PreferenceStore {
	private final SharedPreferences	preferences;

	public PreferenceStore(final Context context) {
		preferences = context.getSharedPreferences("forum", Context.MODE_PRIVATE);
	}

	public final void saveForumApiKey(final ForumModule module, final String apiKey) {
		// apply() updates the in-memory map at once and writes to disk later, so a read right
		// after this call already sees the new value.
		preferences.edit().putString("ApiKey_" + module.moduleId, apiKey).apply();
	}

	public final void saveForumCookie(final ForumModule module, final String cookie) {
		preferences.edit().putString("Cookie_" + module.moduleId, cookie).apply();
	}

	public final String getForumApiKey(final ForumModule module) {
		return preferences.getString("ApiKey_" + module.moduleId, null);
	}

	public final String getForumCookie(final ForumModule module) {
		return preferences.getString("Cookie_" + module.moduleId, null);
	}
}
