/*
 * Drives the crowd-fund screens reached from the group-buy hall and checks both what they show and
 * what reaches the server's store. Each test logs in and opens the list through openCrowdFunding.
 * It then acts on the views and reads the matching record back through crowdFund, which proves the
 * request changed the store and not only the screen.
 */
package com.elrenia.shop.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elrenia.shop.R;
import com.elrenia.shop.activity.shop.goods.ShopInfoActivity;
import com.elrenia.shop.activity.shop.group.GroupBuyActivity;
import com.elrenia.shop.activity.shop.group.GroupTimeLimitActivity;
import com.elrenia.shop.activity.shop.group.GrouponZcPubActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CrowdFundTest extends DealsTestBase {

	/**
	 * Looks up a crowdFunds record by its crowdid while holding the store's lock, so a vote or
	 * proposal sent by the app can be read back.
	 */
	private JSONObject crowdFund(String id) {
		synchronized (server.store()) {
			return server.store().find("crowdFunds", "crowdid", id);
		}
	}

	/**
	 * Goes from the hall to the crowd-fund screen and returns only once its first running goods is
	 * shown, so callers start from a loaded list.
	 */
	private GroupTimeLimitActivity openCrowdFunding() {
		GroupBuyActivity hall = Robolectric.buildActivity(GroupBuyActivity.class).setup().get();
		click(hall, "超值推荐");
		GroupTimeLimitActivity crowd = next(hall, GroupTimeLimitActivity.class);
		waitShown(crowd, "明前西湖龙井 特级绿茶");
		return crowd;
	}

	/** Running and coming crowd-fund group buys, then the vote list: a vote is counted, given again it is withdrawn. */
	@Test
	public void listsAndVoteGivenTwice() {
		loginAs("10001");
		GroupTimeLimitActivity crowd = openCrowdFunding();
		assertTrue(shown(crowd).contains("¥338.3\n¥398.00\n已抢购86件\n仅剩114件\n距结束还有"));
		// radio2 switches to the coming group buys, which show a start time instead of the running
		// ones' countdown.
		crowd.findViewById(R.id.radio2).performClick();
		waitShown(crowd, "轻跑 透气网面跑步鞋 男女同款");
		assertTrue(shown(crowd).contains("开始时间 2030-07-01 10:00"));
		crowd.findViewById(R.id.radio3).performClick();
		waitShown(crowd, "优品 真无线蓝牙耳机 降噪版\n8.00折\n支持人数1人\n立即支持");
		assertTrue(shown(crowd).contains("丝语 法式复古收腰连衣裙\n7.50折\n支持人数2人\n取消支持"));

		ListView list = (ListView) crowd.findViewById(R.id.group_xlistview);
		// The row is looked up again before each click because the same button toggles: the first
		// click raises the count from 1 to 2 and turns it into a withdraw, and the second click
		// takes it back to 1.
		row(list, "优品 真无线蓝牙耳机").findViewById(R.id.buy).performClick();
		waitShown(crowd, "优品 真无线蓝牙耳机 降噪版\n8.00折\n支持人数2人\n取消支持");
		assertTrue(crowdFund("3").getJSONArray("votes").contains("10001"));
		row(list, "优品 真无线蓝牙耳机").findViewById(R.id.buy).performClick();
		waitShown(crowd, "优品 真无线蓝牙耳机 降噪版\n8.00折\n支持人数1人\n立即支持");
		assertFalse(crowdFund("3").getJSONArray("votes").contains("10001"));
	}

	/** A running crowd-fund goods -> its detail -> 发起众筹 with a discount: the proposal waits for review. */
	@Test
	public void proposeDiscountFromGoodsDetail() {
		loginAs("10002");
		GroupTimeLimitActivity crowd = openCrowdFunding();
		click(crowd, "明前西湖龙井 特级绿茶");
		ShopInfoActivity detail = next(crowd, ShopInfoActivity.class);
		waitShown(detail, "团购价 8.50折");
		detail.findViewById(R.id.shopinfo_zc).performClick();
		GrouponZcPubActivity pub = next(detail, GrouponZcPubActivity.class);
		assertTrue(shown(pub).contains("明前西湖龙井 特级绿茶"));
		((EditText) pub.findViewById(R.id.discountRate)).setText("10");
		// A rate of 10 is refused. This is checked straight after the click, without waiting, and
		// the screen is still open.
		pub.findViewById(R.id.pub).performClick();
		assertFalse(pub.isFinishing());
		((EditText) pub.findViewById(R.id.discountRate)).setText("9.5");
		// A rate of 9.5 is accepted and the screen finishes. The proposal becomes crowdid 5,
		// stored with the rate 9.50 and the state review.
		pub.findViewById(R.id.pub).performClick();
		waitUntil(pub::isFinishing);
		JSONObject proposal = crowdFund("5");
		assertEquals("1010 20003 10002 9.50 review", proposal.getString("productid") + " " + proposal.getString("merchantid")
				+ " " + proposal.getString("userid") + " " + proposal.getString("discountrate") + " " + proposal.getString("state"));
	}
}
