/*
 * Stand-in for the Millennial Media ad SDK's full-screen ad, which no registry serves. It never
 * has an ad ready, so display() always answers false.
 */
package com.millennialmedia.android;

import android.content.Context;

public class MMInterstitial {

	private String apid;
	private MMRequest request;

	public MMInterstitial(Context context) {
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	public void setMMRequest(MMRequest request) {
		this.request = request;
	}

	/** Fetches nothing. */
	public void fetch() {
	}

	/** No ad is ever ready, so nothing is shown. */
	public boolean display() {
		return false;
	}
}
