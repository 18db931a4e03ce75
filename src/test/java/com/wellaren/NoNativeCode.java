/*
 * Two Robolectric shadows that let Fresco start in tests without native libraries.
 */
package com.wellaren;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineExperiments;
import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs no Android native libraries: the image pipeline's loader finds none to set up,
 * and the pipeline keeps its images in Java memory, as it does with native code disabled.
 */
public final class NoNativeCode {
	@Implements(SoLoader.class)
	public static final class NoLibraries {
		/**
		 * An empty body: SoLoader.init does nothing under this shadow.
		 */
		@Implementation
		protected static void init(final Context context, final int flags) {
		}
	}

	@Implements(ImagePipelineExperiments.class)
	public static final class NativeCodeDisabled {
		@Implementation
		protected boolean isNativeCodeDisabled() {
			// Always true, whatever the pipeline's configuration says.
			return true;
		}
	}
}
