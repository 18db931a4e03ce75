// Stand-in for the image pipeline's request builder (com.facebook.imagepipeline), written from the account
// screen's calls: a request names an image by Uri or by drawable resource id.
package com.facebook.imagepipeline.l;

import android.net.Uri;

public final class b_2 {
	private final Uri	uri;
	private final int	resId;

	private b_2(final Uri uri, final int resId) {
		this.uri = uri;
		this.resId = resId;
	}

	public static b_2 a(final Uri uri) {
		return new b_2(uri, 0);
	}

	public static b_2 a(final int resId) {
		return new b_2(null, resId);
	}

	public ImageRequest a() {
		return new ImageRequest(uri, resId);
	}

	public static final class ImageRequest {
		public final Uri	uri;
		public final int	resId;

		ImageRequest(final Uri uri, final int resId) {
			this.uri = uri;
			this.resId = resId;
		}
	}
}
