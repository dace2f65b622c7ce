/*
 * Parses the install referrer query string and, when it contains a player key, stores that player
 * in the refferal preferences under the key referrer.
 */
package com.belteza.ftmmorpg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solsadex.game.util.L;

import java.net.URLDecoder;
import java.util.HashMap;

public class InstallReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		HashMap<String, String> values = new HashMap<String, String>();

		try {
			if (intent.hasExtra("referrer")) {
				String intentMap = intent.getStringExtra("referrer");
				// Example: player=abc%20d&src=x maps player to "abc d"; any part without = throws,
				// so the whole referrer is dropped and nothing is saved.
				String[] parts = intentMap.split("&");
				for (String part : parts) {
					String[] value = part.split("=");
					String key = value[0];
					String valueText = value[1];
					values.put(URLDecoder.decode(key, "UTF-8"),
							URLDecoder.decode(valueText, "UTF-8"));
				}
			}
			if (values.containsKey("player")) {
				String player = values.get("player");
				L.d(this, "player : " + player);
				
				savePlayerRecommendation(context, player);
			}
		} catch (Exception e) {
			// malformed referrers are ignored
		}
	}

	private void savePlayerRecommendation(Context context, String player) {
		L.d(this, "save player recommendation="+player);

		SharedPreferences storage = context.getSharedPreferences("refferal", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = storage.edit();
		editor.putString("referrer", player);
		// commit writes synchronously before the receiver returns.
		editor.commit();
	}
}
