// Stand-in for the image pipeline's controller builder (com.facebook.drawee), written from the account
// screen's calls. A controller holds the request that its view shows.
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2.ImageRequest;

public final class c_2 {
	private ImageRequest	request;

	public c_2 a(final ImageRequest imageRequest) {
		request = imageRequest;
		return this;
	}

	/** Autoplay applies to animations, which this stand-in doesn't show. */
	public c_2 a(final boolean autoplay) {
		return this;
	}

	/** The view's old controller; the built one replaces it. */
	public c_2 a(final Controller oldController) {
		return this;
	}

	public Controller c() {
		return new Controller(request);
	}

	public static final class Controller {
		public final ImageRequest	request;

		Controller(final ImageRequest request) {
			this.request = request;
		}
	}
}
