// Stand-in for the image pipeline's image view (com.facebook.drawee), written from the account screen's
// calls: it shows its controller's image, a resource through setImageResource, a Uri through setImageURI.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2.Controller;

public class SimpleDraweeView extends ImageView {
	private Controller	controller;

	public SimpleDraweeView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public Controller getController() {
		return controller;
	}

	public void setController(final Controller newController) {
		controller = newController;
		if (newController.request.resId != 0) {
			setImageResource(newController.request.resId);
		} else {
			setImageURI(newController.request.uri);
		}
	}
}
