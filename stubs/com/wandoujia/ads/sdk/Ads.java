// Stand-in for the ad network's SDK: no network and no real ads. An interstitial
// is a plain dialog, shown only for a placement preloaded after init.
package com.wandoujia.ads.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class Ads {
	public enum AdFormat {
		interstitial
	}

	private static boolean initialized;
	private static final Set<String> preloaded = new HashSet<String>();

	public static synchronized void init(Context context, String appId, String secretKey) {
		initialized = true;
		preloaded.clear();
	}

	public static synchronized void preLoad(String placementId, AdFormat format) {
		if (!initialized) {
			throw new IllegalStateException("Ads.init has not run");
		}
		preloaded.add(placementId);
	}

	public static synchronized void showInterstitial(Activity activity, String placementId) {
		if (!preloaded.contains(placementId)) {
			throw new IllegalStateException("not preloaded: " + placementId);
		}
		new AlertDialog.Builder(activity).setTitle("Ad").setMessage(placementId)
				.setPositiveButton("Close", null).show();
	}
}
