/*
 * An immutable record of one configured module. Its type chooses the screen, with "Forum" giving
 * the forum screen. forumUrl is null when the configuration has none, because the data manager
 * reads it with a null default.
 */
package com.wellaren.data;

/**
 * One module of the app configuration: a web page or a forum.
 */
public final class Module {
	private final long id;
	private final String guid;
	private final String title;
	private final String type;
	private final String forumUrl;

	public Module(long id, String guid, String title, String type, String forumUrl) {
		this.id = id;
		this.guid = guid;
		this.title = title;
		this.type = type;
		this.forumUrl = forumUrl;
	}

	public long getId() {
		return id;
	}

	public String getGuid() {
		return guid;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getForumUrl() {
		return forumUrl;
	}
}
