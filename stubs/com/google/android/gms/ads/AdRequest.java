// Stand-in for Google Mobile Ads' AdRequest, which no registry here serves: only what Square1 uses.
package com.google.android.gms.ads;

/** A request for an ad; the stand-in's AdView loads nothing with it. */
public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
