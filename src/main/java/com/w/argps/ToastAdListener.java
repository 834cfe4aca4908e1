/*
 * Shows a short toast for each ad load and each load failure, with the error code as a raw number.
 * The other AdListener events keep their inherited behaviour.
 */
package com.w.argps;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;

/**
 * An ad listener that shows a toast of each ad event; the screens extend it for their own ads.
 */
public class ToastAdListener extends AdListener {
	private Context mContext;

	public ToastAdListener(Context context) {
		this.mContext = context;
	}

	@Override
	public void onAdLoaded() {
		Toast.makeText(mContext, "onAdLoaded()", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		Toast.makeText(mContext, "onAdFailedToLoad(" + errorCode + ")", Toast.LENGTH_SHORT).show();
	}
}
