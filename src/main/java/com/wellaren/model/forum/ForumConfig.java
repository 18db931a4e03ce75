/*
 * Filled by ForumManager.loadForumConfig. A flag missing from the forum's answer stays null, which
 * ForumModule treats as off.
 */
package com.wellaren.model.forum;

/** A forum's config: each flag is "1" when on. */
public final class ForumConfig {
	public String	peopleFlag;
	public String	signUpFlag;
	public String	searchFlag;
	public String	messageFlag;
	public String	conversationFlag;
	public String	restrictedFlag;
}
