package com.evvizo.newtiku.until;

import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.evvizo.newtiku.photoview.PhotoViewAttacher;

public class VolleyUility {

	/**
	 * Puts the loaded picture into the view and fits it for zooming; on an error the view keeps
	 * what it shows.
	 */
	public static ImageLoader.ImageListener getSimpleImageListener(final ImageView view, final PhotoViewAttacher attacher) {
		return new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					view.setImageBitmap(response.getBitmap());
					attacher.update();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
	}
}
