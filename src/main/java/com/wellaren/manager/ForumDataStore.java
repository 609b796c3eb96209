/*
 * Keeps one ForumModule per module id, made on first use from the configured forum URL, and fills
 * it from the forum server's JSON answers. Each public call creates a ServiceResult and passes it
 * to fetch. fetch appends a path to the module URL, posts form data when given, and records
 * success or the error. The caller then copies the answer's data fields into model objects. The
 * userName and password fields are shared by every caller: sign-in, messages and conversations
 * send them as the form.
 */
package com.wellaren.manager;

import com.wellaren.common.ErrorLogger;
import com.wellaren.context.AppEnums;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.model.ProfileRow;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.UserProfile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The forum modules' data, fetched over HTTP from each module's forum server. Every answer is a
 * JSON object {"success": ..., "data": ...} or {"success": false, "message": ...}.
 */
public final class ForumDataStore {
	/**
	 * A fresh instance has success false and the other two fields null. fetch sets success and
	 * errorMessage; data is set only when the answer has data to parse.
	 */
	public static final class ServiceResult<T> {
		public boolean success;
		public T data;
		public String errorMessage;
	}

	/**
	 * Public and shared; every later sign-in, message or conversation request sends whatever
	 * values were set last.
	 */
	public String userName;
	public String password;
	private final DataManager dataManager;
	/**
	 * Guarded by getModule's lock. Entries stay for the life of the store; reload only clears
	 * their fields.
	 */
	private final Map<Long, ForumModule> modules = new HashMap<Long, ForumModule>();

	public ForumDataStore(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	public synchronized ForumModule getModule(long moduleId) {
		ForumModule module = modules.get(moduleId);
		if (module == null) {
			// The id must belong to a configured module, because the lookup result is dereferenced
			// directly.
			module = new ForumModule(moduleId, dataManager.getModuleById(moduleId).getForumUrl());
			modules.put(moduleId, module);
		}
		return module;
	}

	public boolean hasCredentials() {
		return userName != null && password != null;
	}

	public void setCredentials(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public boolean loadConfig(long moduleId) {
		ForumModule module = getModule(moduleId);
		// This result only collects status, and its message is dropped, so callers see just true
		// or false.
		JSONObject data = fetch(module, "config", null, new ServiceResult<ForumModule.Config>());
		if (data == null) {
			return false;
		}
		ForumModule.Config config = new ForumModule.Config();
		// The flags are kept as the answer's strings, null where the key is missing or null.
		config.guestPeopleEnabled = string(data, "guestPeopleEnabled");
		config.signUpEnabled = string(data, "signUpEnabled");
		config.peopleHidden = string(data, "peopleHidden");
		config.messageEnabled = string(data, "messageEnabled");
		config.conversationEnabled = string(data, "conversationEnabled");
		config.guestSearchEnabled = string(data, "guestSearchEnabled");
		module.config = config;
		return true;
	}

	/**
	 * Forgets the module's config, user and statistics, then loads its config again.
	 */
	public boolean reload(long moduleId) {
		ForumModule module = getModule(moduleId);
		module.config = null;
		module.user = null;
		module.statistics = null;
		// Because the config was cleared first, a failed load leaves it null rather than the old
		// one.
		return loadConfig(moduleId);
	}

	/**
	 * Unlike reload, keeps the user and statistics and replaces the config only when the load
	 * succeeds.
	 */
	public boolean refreshModule(long moduleId) {
		return loadConfig(moduleId);
	}

	/**
	 * Signs in with the store's credentials; the module's user is set only when the forum accepts them.
	 */
	public ServiceResult<ForumModule.User> signIn(long moduleId) {
		ForumModule module = getModule(moduleId);
		ServiceResult<ForumModule.User> result = new ServiceResult<ForumModule.User>();
		// Without both credentials no request is sent; the result has success false and no
		// message.
		if (!hasCredentials()) {
			return result;
		}
		// The credentials are posted as name=...&password=... in the request body.
		JSONObject data = fetch(module, "signin", credentials(userName, password), result);
		if (data != null) {
			ForumModule.User user = new ForumModule.User();
			user.userId = string(data, "userId");
			user.userName = string(data, "userName");
			user.avatarUrl = string(data, "avatarUrl");
			module.user = user;
			result.data = user;
		}
		return result;
	}

	/**
	 * Asks the forum to create the member; signing in is left to the caller.
	 */
	public ServiceResult<Void> signUp(long moduleId, String userName, String password) {
		ServiceResult<Void> result = new ServiceResult<Void>();
		// The answer's data is ignored; only success and the message reach the caller.
		fetch(getModule(moduleId), "signup", credentials(userName, password), result);
		return result;
	}

	public ServiceResult<ForumStatistics> getStatistics(long moduleId) {
		ForumModule module = getModule(moduleId);
		ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
		// module.statistics changes only when the answer has data, so a failed call keeps the
		// earlier figures.
		JSONObject data = fetch(module, "statistics", null, result);
		if (data != null) {
			ForumStatistics statistics = new ForumStatistics();
			statistics.threads = integer(data, "threads");
			statistics.posts = integer(data, "posts");
			statistics.members = integer(data, "members");
			statistics.activeMembers = integer(data, "activeMembers");
			statistics.online = integer(data, "online");
			statistics.guestOnline = integer(data, "guestOnline");
			module.statistics = statistics;
			result.data = statistics;
		}
		return result;
	}

	public ServiceResult<UserProfile> getUserProfile(long moduleId, String userName, String userId) {
		ServiceResult<UserProfile> result = new ServiceResult<UserProfile>();
		// Both parameters are always sent, a null one as empty; e.g. a user known only by name ann
		// gives profile?name=ann&id=.
		JSONObject data = fetch(getModule(moduleId), "profile?" + userQuery(userName, userId), null, result);
		if (data != null) {
			UserProfile profile = new UserProfile();
			profile.userName = string(data, "userName");
			profile.avatarUrl = string(data, "avatarUrl");
			// The isNull checks keep absent values null rather than false or 0. Times are read as
			// milliseconds since the epoch.
			profile.online = data.isNull("online") ? null : data.optBoolean("online");
			profile.lastActivity = data.isNull("lastActivity") ? null : new Date(data.optLong("lastActivity"));
			profile.registerDate = data.isNull("registerDate") ? null : new Date(data.optLong("registerDate"));
			profile.postCount = integer(data, "postCount");
			profile.followingCount = integer(data, "followingCount");
			profile.followerCount = integer(data, "followerCount");
			// With an empty array the profile gets an empty list; without the key, its
			// customFields is not set here.
			JSONArray fields = data.optJSONArray("customFields");
			if (fields != null) {
				profile.customFields = new ArrayList<ProfileRow>();
				for (int i = 0; i < fields.length(); i++) {
					ProfileRow row = new ProfileRow();
					row.label = string(fields.optJSONObject(i), "label");
					row.value = string(fields.optJSONObject(i), "value");
					profile.customFields.add(row);
				}
			}
			result.data = profile;
		}
		return result;
	}

	/**
	 * Titles of the topics the user started, or replied to, by display mode.
	 */
	public ServiceResult<List<String>> getUserTopics(long moduleId, String userName, String userId, AppEnums.ProfileDisplayMode mode) {
		// mode must not be null, since its name is taken; e.g. RepliedBy with id 42 and no name
		// asks topics?mode=RepliedBy&name=&id=42.
		return fetchList(moduleId, "topics?mode=" + mode.name() + "&" + userQuery(userName, userId), null, "topics", "title");
	}

	/**
	 * Titles of the topics whose title holds the query, in any case.
	 */
	public ServiceResult<List<String>> searchTopics(long moduleId, String query) {
		// The query is URL-encoded, so "two words" is sent as two+words.
		return fetchList(moduleId, "search?q=" + encode(query), null, "topics", "title");
	}

	public ServiceResult<List<String>> getPeople(long moduleId) {
		return fetchList(moduleId, "people", null, "people", "userName");
	}

	/**
	 * The signed-in member's messages as "sender: text", asked with the store's credentials.
	 */
	public ServiceResult<List<String>> getMessages(long moduleId) {
		return fetchList(moduleId, "messages", credentials(userName, password), "messages", "from", "text");
	}

	/**
	 * Titles of the conversations the signed-in member takes part in, asked with the store's credentials.
	 */
	public ServiceResult<List<String>> getConversations(long moduleId) {
		return fetchList(moduleId, "conversations", credentials(userName, password), "conversations", "title");
	}

	/**
	 * The named list of the answer's data, each item as the values of the given fields joined by ": ".
	 */
	private ServiceResult<List<String>> fetchList(long moduleId, String path, String form, String list, String... fields) {
		ServiceResult<List<String>> result = new ServiceResult<List<String>>();
		JSONObject data = fetch(getModule(moduleId), path, form, result);
		if (data != null) {
			// When the answer has data but lacks the named array, the result is an empty list with
			// success true.
			JSONArray items = data.optJSONArray(list);
			List<String> texts = new ArrayList<String>();
			for (int i = 0; items != null && i < items.length(); i++) {
				StringBuilder text = new StringBuilder();
				for (int f = 0; f < fields.length; f++) {
					// The separator goes before every field but the first; e.g. fields from and
					// text with {"from":"ann","text":"hi"} give "ann: hi", and a missing field
					// adds "".
					text.append(f > 0 ? ": " : "").append(items.optJSONObject(i).optString(fields[f]));
				}
				texts.add(text.toString());
			}
			result.data = texts;
		}
		return result;
	}

	/**
	 * Sends the request and fills the result's success and error message; gives the answer's data
	 * on success, null otherwise.
	 */
	private JSONObject fetch(ForumModule module, String path, String form, ServiceResult<?> result) {
		try {
			// The path is appended as is, so the module URL must already end with its separator.
			HttpURLConnection connection = (HttpURLConnection) new URL(module.url + path).openConnection();
			// Ten seconds each for connecting and for reading; a timeout lands in the catch like
			// any other failure.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// A form makes the request a POST with a urlencoded body; without one it is a GET.
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// A status of 400 or above makes getInputStream throw, so the exception text becomes
			// the message instead of any JSON body.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at end of stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			JSONObject answer = new JSONObject(body.toString("UTF-8"));
			// A missing success key counts as false.
			result.success = answer.optBoolean("success");
			if (!result.success) {
				result.errorMessage = string(answer, "message");
				return null;
			}
			// A successful answer without a data object also gives null; callers then skip parsing
			// while success stays true.
			return answer.optJSONObject("data");
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			result.success = false;
			// Some exceptions have no message, so their toString, which starts with the class
			// name, is used instead.
			result.errorMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
			return null;
		}
	}

	private static String credentials(String userName, String password) {
		return "name=" + encode(userName) + "&password=" + encode(password);
	}

	private static String userQuery(String userName, String userId) {
		return "name=" + encode(userName) + "&id=" + encode(userId);
	}

	private static String encode(String value) {
		try {
			// null becomes an empty value rather than the text "null".
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (java.io.UnsupportedEncodingException ex) {
			// Java guarantees UTF-8 support, so this is not reached.
			throw new IllegalStateException(ex);
		}
	}

	private static String string(JSONObject data, String name) {
		// Returns null for a missing key or JSON null; any other value comes back as its string
		// form, e.g. 5 as "5".
		return data.isNull(name) ? null : data.optString(name);
	}

	private static Integer integer(JSONObject data, String name) {
		// optInt coerces numeric strings, e.g. "12" gives 12, while a non-numeric value such as
		// "x" gives 0.
		return data.isNull(name) ? null : data.optInt(name);
	}
}
