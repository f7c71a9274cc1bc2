/*
 * A single mutable static holding the interstitial ad unit id.
 */
package com.bramerel.booth.app.effects.editor.admob;

public class MyAds
{
	// Google's published test unit for interstitials
	public static String inter1 = "ca-app-pub-3940256099942544/1033173712";
}
