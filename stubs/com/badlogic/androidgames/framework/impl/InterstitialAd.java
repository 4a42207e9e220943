// Stand-in for the interstitial-ad service: it shows nothing and only counts the requests.
package com.badlogic.androidgames.framework.impl;

public class InterstitialAd {
    public int shown;

    public void showInterstitial() {
        shown++;
    }
}
