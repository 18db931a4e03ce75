/*
 * The user that ForumManager.loadCurrentUser reads from /user; its name and avatar may be null.
 */
package com.wellaren.model.forum;

public final class ForumUser {
	public long		userId;
	public String	userName;
	public String	avatarUrl;
}
