package com.elrenia.shop.deals;

import static org.junit.Assert.assertTrue;

import com.elrenia.shop.activity.shop.CityListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CityListTest extends DealsTestBase {

	/** The city list (started by the host) shows its fixed cities in order. */
	@Test
	public void showsFixedCities() {
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
		assertTrue(shown(cities).contains("储居汇\n武汉\n十堰\n襄阳\n孝感\n仙桃\n宜昌"));
	}
}
