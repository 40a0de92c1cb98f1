/*
 * STAND-IN for cn.sharesdk.onekeyshare.OnekeyShare (the ShareSDK one-key share panel, a sharing
 * service not present here). It keeps what the app sets; show() opens no panel and shares nothing,
 * it only records this share as the last one shown.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OnekeyShare {

	/** The share whose show() was called last. */
	public static OnekeyShare lastShown;

	/** What the app set: title, titleUrl, text, imageUrl, url, comment, site, siteUrl, venueDescription. */
	public final Map<String, String> params = new HashMap<String, String>();

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setVenueDescription(String venueDescription) {
		params.put("venueDescription", venueDescription);
	}

	public void show(Context context) {
		lastShown = this;
	}
}
