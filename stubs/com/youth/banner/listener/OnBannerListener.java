/* Stand-in for Banner (com.youth): not served; only the members this app calls. */
package com.youth.banner.listener;

/**
 * Told which banner image (by its index in the image list) was tapped.
 */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
