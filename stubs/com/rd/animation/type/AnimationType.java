/* Stand-in for PageIndicatorView (com.rd): not served; only the members this app calls. */
package com.rd.animation.type;

/**
 * How the indicator moves to a newly selected page; NONE switches the dots at once.
 */
public enum AnimationType {
    /**
     * The library's enum also has animated types such as COLOR and WORM.
     */
    NONE
}
