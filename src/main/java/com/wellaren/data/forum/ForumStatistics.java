package com.wellaren.data.forum;

/**
 * Forum-wide figures; a null figure was not reported by the forum.
 */
public final class ForumStatistics {
	public Integer threads;
	public Integer posts;
	public Integer members;
	public Integer activeMembers;
	public Integer online;
	public Integer guestOnline;
}
