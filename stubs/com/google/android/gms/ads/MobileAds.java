// Stand-in for Google Mobile Ads, which no registry here serves: only what MainAct calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds
{
	/** Reports, on the main looper, that the (absent) ad service is ready. */
	public static void initialize(Context context, OnInitializationCompleteListener listener)
	{
		// Ignores the context and reports ready at once, unlike the real SDK.
		new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {}));
	}
}
