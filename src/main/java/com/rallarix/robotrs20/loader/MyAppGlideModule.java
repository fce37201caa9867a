package com.rallarix.robotrs20.loader;

/**
 * Application-level Glide module.
 */
public class MyAppGlideModule extends com.bumptech.glide.module.AppGlideModule {

}
