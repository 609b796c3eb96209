/*
 * Builds the list rows from the data manager's modules and swaps between the list and one module's
 * fragment in the content area. Choosing a row records the module as current, hides the list and
 * shows a ForumAccountFragment for "Forum" modules or a WebFragment for any other type. Back, the
 * up button and forum sign-in results all branch on currentModule, which is null exactly while the
 * list is shown. refresh rebuilds the current module's fragment.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.coupons.coupons_finder.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.forum.stats.ForumAccountFragment;
import com.wellaren.web.WebFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the configured modules; choosing one shows its screen, and up or back returns to the list.
 */
public final class MainActivity extends AppCompatActivity {
	private ListView moduleList;
	/**
	 * The module whose fragment is shown, or null while the list is visible; onBackPressed and
	 * refresh both depend on this.
	 */
	private Module currentModule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ApplicationContext appContext = (ApplicationContext) getApplicationContext();
		// Color.parseColor throws IllegalArgumentException when ActionBarBgColor is not a colour
		// string it understands.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.configManager.appConfig.ActionBarBgColor)));

		// Final so the click listener can reach it. Titles are added in the same order, so row
		// position i maps back to modules.get(i).
		final List<Module> modules = appContext.dataManager.getModules();
		List<String> titles = new ArrayList<String>();
		for (Module module : modules) {
			titles.add(module.getTitle());
		}
		moduleList = (ListView) findViewById(R.id.module_list);
		moduleList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		moduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showModule(modules.get(position));
			}
		});
	}

	private void showModule(Module module) {
		currentModule = module;
		Bundle args = new Bundle();
		Fragment fragment;
		// A null or other type falls to the web fragment. The two fragment kinds read the module
		// id under different argument keys, ARG_MODULE_ID and ModuleId.
		if ("Forum".equals(module.getType())) {
			fragment = new ForumAccountFragment();
			args.putLong("ARG_MODULE_ID", module.getId());
		} else {
			fragment = new WebFragment();
			args.putLong("ModuleId", module.getId());
		}
		fragment.setArguments(args);
		setTitle(module.getTitle());
		moduleList.setVisibility(View.GONE);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// replace drops whatever fragment is in the content area, so calling this again for the
		// same module leaves a single, newly built fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
	}

	/**
	 * Creates the current module's screen again, so that it loads anew.
	 */
	public void refresh() {
		if (currentModule != null) {
			showModule(currentModule);
		}
	}

	@Override
	public void onBackPressed() {
		if (currentModule == null) {
			super.onBackPressed();
			return;
		}
		// Reached only with a module shown, so the content area holds its fragment. Once the list
		// is restored, the next back leaves the activity.
		getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.content)).commit();
		currentModule = null;
		setTitle(R.string.app_name);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		moduleList.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up behaves exactly like back and returns to the list.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3: forum sign-in, 7: forum sign-up
		if (requestCode == 3 || requestCode == 7) {
			// refresh does nothing when no module is current.
			refresh();
		}
	}
}
