/*
 * Holds what ForumManager loaded for one module id; the UI asks these questions instead of reading
 * the config strings itself.
 */
package com.wellaren.model.forum;

/**
 * One forum module's state. Its flags are read from the loaded config, where "1" means on; while no
 * config is loaded, each is off.
 */
public final class ForumModule {
	public final long			moduleId;
	/**
	 * Volatile, so a value written on one thread is seen by reads on another, such as
	 * refreshDrawer on the main thread.
	 */
	public volatile ForumConfig	forumConfig;
	public volatile ForumUser	currentUser;

	public ForumModule(final long moduleId) {
		this.moduleId = moduleId;
	}

	public final boolean isSignedIn() {
		return currentUser != null;
	}

	public final boolean isRestricted() {
		return forumConfig != null && "1".equals(forumConfig.restrictedFlag);
	}

	public final boolean canSearch() {
		return forumConfig != null && "1".equals(forumConfig.searchFlag);
	}

	public final boolean canMessage() {
		return forumConfig != null && "1".equals(forumConfig.messageFlag);
	}

	public final boolean canConverse() {
		return forumConfig != null && "1".equals(forumConfig.conversationFlag);
	}
}
