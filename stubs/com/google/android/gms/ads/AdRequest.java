/*
 * Stand-in for Google Mobile Ads' AdRequest: an empty request, as the code builds it with no options.
 */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
