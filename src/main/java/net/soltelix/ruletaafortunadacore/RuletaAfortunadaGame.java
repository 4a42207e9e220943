/*
 * The Android activity for the game. onCreate decides whether ads show, builds the ad, sharing and
 * review handlers, and records the app's version name and code. getStartScreen supplies the
 * loading screen the framework begins with.
 */
package net.soltelix.ruletaafortunadacore;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.badlogic.androidgames.framework.Screen;
import com.badlogic.androidgames.framework.impl.AndroidGame;
import com.google.ads.AdView;

/**
 * The game's activity: it starts on the loading screen, with the banner over the game view while
 * ads are on.
 */
public class RuletaAfortunadaGame extends AndroidGame {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ads show unless their removal is owned; the billing stand-in answers that it is not.
		AdsEnabled = !BillingState.ownedItems.get("ads_removal");
		AdView adView = new AdView(this);
		// The ad view is created either way, so the handler always gets one, but the view joins
		// the layout only while ads are on.
		if (AdsEnabled)
			layout.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		admobHandler = new AdmobHandler(adView);
		sharingHandler = new SharingHandler(this);
		reviewHandler = new ReviewHandler(this);
		try {
			// Reads this app's own package info; the checked lookup exception is rethrown as an
			// unchecked IllegalStateException.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Screen getStartScreen() {
		return new LoadingScreen(this);
	}

}
