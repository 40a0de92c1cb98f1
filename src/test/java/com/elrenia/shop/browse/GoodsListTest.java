/*
 * Tests the goods lists: a category list with its sort buttons and price-filter popup, the search
 * screen's suggestions, history and shop search, paging through a long category, and a search that
 * finds nothing. Popups are read through Robolectric's latest popup window. Rows are reached
 * through the find, tap and scrollTo helpers of BrowseTestBase. Sort order is judged by where
 * titles first appear in the screen text.
 */
package com.elrenia.shop.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import com.elrenia.shop.MainActivity;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.SearchActivity;
import com.elrenia.shop.activity.shop.SearchshoplistActivity;
import com.elrenia.shop.activity.shop.type.GoodsTypeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GoodsListTest extends BrowseTestBase {

	private static View popup() {
		// The content of the most recently shown popup window, which is where the sort and filter
		// menus are read from.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** A category's goods, newest first, then by clicks, by price, and filtered to a price range. */
	@Test
	public void categoryGoodsSortedAndFiltered() {
		MainActivity main = home();
		// The third tab lists the categories; picking a top category and then a subcategory opens
		// that subcategory's goods list.
		main.findViewById(R.id.main_radio_three).performClick();
		View tabs = main.getWindow().getDecorView();
		waitFor(() -> find(tabs, "食品茶饮") != null);
		tap(tabs, "食品茶饮");
		settle();
		tap(tabs, "茶叶");
		GoodsTypeActivity list = next(main, GoodsTypeActivity.class);
		View root = list.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("明前西湖龙井"));
		// In the default order, 安吉白茶 comes first; goodstype_2 reverses that, and sorting by price
		// from low to high puts it first again.
		assertTrue(texts(root).indexOf("安吉白茶") < texts(root).indexOf("明前西湖龙井"));

		list.findViewById(R.id.goodstype_2).performClick();
		waitFor(() -> texts(root).indexOf("明前西湖龙井") < texts(root).indexOf("安吉白茶"));
		list.findViewById(R.id.goodstype_4).performClick();
		tap(popup(), "价格从低到高");
		waitFor(() -> texts(root).indexOf("安吉白茶") < texts(root).indexOf("明前西湖龙井"));

		list.findViewById(R.id.goodstype_5).performClick();
		View filter = popup();
		// Each step settles so the popup's layout catches up; choosing 100-200 shows its key,
		// 100_200, in the popup.
		settle();
		tap(filter, "价格");
		settle();
		tap(filter, "100-200");
		settle();
		assertTrue(texts(filter).contains("100_200"));
		tap(filter, "确定");
		// Confirming the filter drops the goods outside the range, and 安吉白茶 at 168.00 remains.
		waitFor(() -> !texts(root).contains("明前西湖龙井"));
		assertTrue(texts(root).contains("安吉白茶 雨前一级 罐装\n¥168.00"));
	}

	/** Searching "茶": suggestions with counts, the goods found, the word kept in the history, the shops found. */
	@Test
	public void searchGoodsAndShops() {
		MainActivity main = home();
		tap(main.getWindow().getDecorView(), "搜索商品");
		SearchActivity search = next(main, SearchActivity.class);
		View root = search.getWindow().getDecorView();
		EditText edit = (EditText) search.findViewById(R.id.serch_edit);
		edit.setText("茶");
		// The suggestions list the shops and categories that match the word, each with its goods
		// count.
		waitFor(() -> texts(root).contains("西湖茶庄\n共有3个商品\n茶叶\n共有2个商品"));
		// The keyboard's search action runs the search without a button.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		GoodsTypeActivity found = next(search, GoodsTypeActivity.class);
		waitFor(() -> texts(found.getWindow().getDecorView()).contains("云南保山小粒咖啡豆"));
		assertTrue(texts(found.getWindow().getDecorView()).contains("安吉白茶"));

		tap(main.getWindow().getDecorView(), "搜索商品");
		SearchActivity again = next(main, SearchActivity.class);
		ViewGroup history = (ViewGroup) again.findViewById(R.id.fix_linearlayout);
		// The history now holds exactly one entry, the word searched.
		assertTrue(history.getChildCount() == 1 && find(history, "茶") != null);
		((EditText) again.findViewById(R.id.serch_edit)).setText("茶");
		waitFor(() -> find(again.getWindow().getDecorView(), "搜索 \"茶\" 店铺") != null);
		tap(again.getWindow().getDecorView(), "搜索 \"茶\" 店铺");
		SearchshoplistActivity shops = next(again, SearchshoplistActivity.class);
		waitFor(() -> find(shops.getWindow().getDecorView(), "西湖茶庄") != null);
		tap(shops.getWindow().getDecorView(), "西湖茶庄");
		// The tapped shop is opened with its merchantId, 20003.
		assertEquals("20003", shadowOf(shops).getNextStartedActivity().getStringExtra("merchantId"));
	}

	/** A category of 14 goods comes 12 at a time, and the second page is the last. */
	@Test
	public void categoryPagesToTheEnd() {
		// Clones goods 1011 twelve times under the new string ids 301 to 309 and 3010 to 3012; the
		// clones keep the original's other fields, so they join its category.
		synchronized (server.store()) {
			for (int i = 1; i <= 12; i++) {
				JSONObject g = server.store().goods("1011").clone();
				g.put("pkid", "30" + i);
				server.store().list("goods").add(g);
			}
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsTypeActivity.class)
				.putExtra("type", 1).putExtra("id", "221").putExtra("title", "茶叶");
		GoodsTypeActivity list = Robolectric.buildActivity(GoodsTypeActivity.class, intent).setup().get();
		View root = list.getWindow().getDecorView();
		ListView rows = (ListView) list.findViewById(R.id.goodstype_xlist);
		// Once loaded, the list reports three rows, and the grid inside it holds the first page of
		// 12 goods.
		waitFor(() -> rows.getCount() == 3);
		GridView grid = (GridView) list.findViewById(R.id.goodstype_grid);
		assertEquals(12, grid.getAdapter().getCount());
		scrollTo(rows, "查看更多");
		tap(root, "查看更多");
		// The second page adds the remaining two goods, 14 in all, and the end text then shows.
		waitFor(() -> grid.getAdapter().getCount() == 14);
		scrollTo(rows, "已经全部加载完毕");
		assertTrue(texts(root).contains("已经全部加载完毕"));
	}

	/** A word no goods or shop holds: only the shop search is offered, and both lists come back empty. */
	@Test
	public void searchFindingNothing() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText edit = (EditText) search.findViewById(R.id.serch_edit);
		edit.setText("自行车");
		ListView words = (ListView) search.findViewById(R.id.search_listview);
		waitFor(() -> words.getAdapter() != null);
		// No suggestion matches, so the single row is the offer to search the shops.
		assertEquals(1, words.getAdapter().getCount());
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		GoodsTypeActivity found = next(search, GoodsTypeActivity.class);
		ListView rows = (ListView) found.findViewById(R.id.goodstype_xlist);
		waitFor(() -> rows.getCount() == 3);
		// The goods list still loads its three rows but shows no price, so no goods are in it.
		assertFalse(texts(found.getWindow().getDecorView()).contains("¥"));

		// The search screen is still underneath, so its shop-search row can be tapped after a
		// settle.
		settle();
		tap(search.getWindow().getDecorView(), "搜索 \"自行车\" 店铺");
		SearchshoplistActivity shops = next(search, SearchshoplistActivity.class);
		ListView shopRows = (ListView) shops.findViewById(R.id.shoplist_listview);
		waitFor(() -> shopRows.getAdapter() != null);
		// The shop list's adapter arrives empty.
		assertEquals(0, shopRows.getAdapter().getCount());
	}
}
