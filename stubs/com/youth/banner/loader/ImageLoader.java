/* Stand-in for Banner (com.youth): not served; only the members this app calls. */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

/**
 * Loads one banner image (whatever the image list holds: a resource id, a URL...) into the
 * ImageView the banner made for it.
 */
public abstract class ImageLoader {

    /**
     * In this stub the target is a plain View; Banner's own ImageLoader is given an ImageView.
     */
    public abstract void displayImage(Context context, Object path, View imageView);
}
