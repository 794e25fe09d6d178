// Stand-in for the push SDK's message factory: finds a message's content JSON and checks resource URLs.
package cn.jpush.android.message;

import android.content.Context;
import android.webkit.URLUtil;

import cn.jpush.android.service.ServiceInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFactory {
	public static JSONObject getContentJson(Context context, String msgId, JSONObject json, String key) {
		JSONObject content = json.optJSONObject(key);
		if (content != null) {
			return content;
		}
		try {
			return new JSONObject(json.optString(key, ""));
		} catch (JSONException e) {
			ServiceInterface.reportStatus(msgId, 996, context);
			return null;
		}
	}

	public static boolean isValidUrl(String url) {
		return URLUtil.isNetworkUrl(url);
	}
}
