/*
 * Stand-in for the Millennial Media ad SDK's banner view, which no registry serves. It is a plain,
 * empty View: it requests nothing and shows no ad.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MMAdView extends View {

	private MMRequest request;

	public MMAdView(Context context) {
		super(context);
	}

	public MMAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMMRequest(MMRequest request) {
		this.request = request;
	}

	/** Asks for no ad: the banner stays empty. */
	public void getAd() {
	}
}
