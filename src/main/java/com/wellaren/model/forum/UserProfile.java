package com.wellaren.model.forum;

import com.wellaren.model.ProfileRow;

import java.util.Date;
import java.util.List;

/**
 * A forum member's profile; null fields were not reported by the forum.
 */
public final class UserProfile {
	public String userName;
	public String avatarUrl;
	public Boolean online;
	public Date lastActivity;
	public Date registerDate;
	public Integer postCount;
	public Integer followingCount;
	public Integer followerCount;
	public List<ProfileRow> customFields;
}
