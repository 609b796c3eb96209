/*
 * The constructor reads the configuration's modules array once, into a list kept in file order and
 * a map of web content keyed by module id. The getters only read these.
 */
package com.wellaren.manager;

import com.wellaren.data.Module;
import com.wellaren.data.Web;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The module and web records of the app configuration.
 */
public final class DataManager {
	private final List<Module> modules = new ArrayList<Module>();
	private final Map<Long, Web> webs = new HashMap<Long, Web>();

	public DataManager(ConfigManager configManager) {
		// optJSONArray gives null when "modules" is absent, so the configuration must contain that
		// array.
		JSONArray items = configManager.json.optJSONArray("modules");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			long id = item.optLong("Id");
			// The opt getters turn absent fields into 0 or "", except ForumUrl, which stays null.
			modules.add(new Module(id, item.optString("Guid"), item.optString("Title"), item.optString("Type"), item.optString("ForumUrl", null)));
			JSONObject web = item.optJSONObject("Web");
			if (web != null) {
				// A later module with the same id replaces the earlier web entry.
				webs.put(id, new Web(web.optString("Type"), web.optString("Data")));
			}
		}
	}

	public List<Module> getModules() {
		return modules;
	}

	/**
	 * A linear search: with duplicate ids the first module in configuration order wins, and an
	 * unknown id gives null.
	 */
	public Module getModuleById(long moduleId) {
		for (Module module : modules) {
			if (module.getId() == moduleId) {
				return module;
			}
		}
		return null;
	}

	public Web getWebByModuleId(long moduleId) {
		return webs.get(moduleId);
	}
}
