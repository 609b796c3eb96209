/*
 * Checks that choosing a module in MainActivity's list puts a WebFragment in the content
 * container, and that Back removes it and shows the list again with the three configured modules
 * in their order.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.coupons.coupons_finder.R;
import com.wellaren.web.WebFragment;

import org.junit.Test;

import java.util.Arrays;

public class MainActivityTest extends AppTest {
	@Test
	public void listsTheModulesAndReturnsToTheListFromAModule() {
		openModule("How to use coupons");
		assertEquals(WebFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.content).getClass());

		main.onBackPressed();
		// Running the main looper lets the work Back posted finish before the checks.
		idle();
		ListView list = main.findViewById(R.id.module_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.content));
		assertEquals(Arrays.asList("Coupon deals", "How to use coupons", "Coupon forum"),
				Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1), list.getItemAtPosition(2)));
	}
}
