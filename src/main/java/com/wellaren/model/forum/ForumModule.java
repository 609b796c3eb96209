package com.wellaren.model.forum;

import com.wellaren.data.forum.ForumStatistics;

/**
 * What the app holds of one forum module: the forum's config, the signed-in user and the last
 * statistics. A config flag is on only when it is exactly "1".
 */
public final class ForumModule {
	public static final class Config {
		public String guestPeopleEnabled;
		public String signUpEnabled;
		public String peopleHidden;
		public String messageEnabled;
		public String conversationEnabled;
		public String guestSearchEnabled;
	}

	public static final class User {
		public String userId;
		public String userName;
		public String avatarUrl;
	}

	public final long id;
	public final String url;
	public Config config;
	public User user;
	public ForumStatistics statistics;

	public ForumModule(long id, String url) {
		this.id = id;
		this.url = url;
	}

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean isPeopleHidden() {
		return config != null && "1".equals(config.peopleHidden);
	}

	public boolean isMessageEnabled() {
		return config != null && "1".equals(config.messageEnabled);
	}

	public boolean isConversationEnabled() {
		return config != null && "1".equals(config.conversationEnabled);
	}

	public boolean isGuestSearchEnabled() {
		return config != null && "1".equals(config.guestSearchEnabled);
	}
}
