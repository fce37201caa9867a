/*
 * Glide request options subclass whose setters return GlideRequestOptions, so chained option calls
 * keep this type. Each named method calls the matching RequestOptions method on super and casts
 * the result. Overrides of base methods such as override, placeholder(Drawable), transform, clone,
 * dontAnimate, dontTransform, centerCrop, fitCenter, lock and optionalFitCenter forward to those
 * named methods. GlideRequests wraps plain options into this type, so the requests it manages
 * carry it.
 */
package com.rallarix.robotrs20.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose setters return this type instead of the base options class.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {

    @CheckResult
    public final GlideRequestOptions copyOptions() {
        // Calls the base clone rather than clone here, which would lead straight back to this
        // method.
        return (GlideRequestOptions) super.clone();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions copyWithDontAnimate() {
        // Like every setter here, the cast assumes the base call returns this object or a clone of
        // it, and both have this runtime class.
        return (GlideRequestOptions) super.dontAnimate();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions copyWithDontTransform() {
        return  (GlideRequestOptions) super.dontTransform();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions copyWithCenterCrop() {
        return   (GlideRequestOptions) super.centerCrop();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions copyWithFitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @NonNull
    public final GlideRequestOptions copyWithLockedSize() {
        // After locking, the base class rejects further changes, so a clone is needed to modify
        // these options again.
        return (GlideRequestOptions) super.lock();
    }

    @NonNull
    public final GlideRequestOptions copyWithOptionalFit() {
        return  (GlideRequestOptions) super.optionalFitCenter();
    }

    /**
     * The overrides of the base type's methods forward to the named methods, so chained calls made
     * through the base type still yield this type.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestOptions override(int width, int height) {
        // Calls overrideSize, which reaches the base override through super, so the two do not
        // recurse.
        return overrideSize(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions placeholder(@Nullable Drawable drawable) {
        return placeholderDrawable(drawable);
    }

    @Override
    @SafeVarargs
    @CheckResult
    @NonNull
    public final RequestOptions transform(@NonNull Transformation<Bitmap>... transformations) {
        // Forwards the whole varargs array to transforms, which applies all the transformations
        // together.
        return transforms(transformations);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float multiplier) {
        // The multiplier must lie between 0 and 1, e.g. 0.5 loads the image at half the target
        // width and height.
        return (GlideRequestOptions) super.sizeMultiplier(multiplier);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions overrideSize(int width, int height) {
        // Width and height are the pixel size the image is loaded at instead of the target view's
        // size.
        return (GlideRequestOptions) super.override(width, height);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions placeholderDrawable(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.placeholder(drawable);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions priority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @CheckResult
    @NonNull
    public final <T> GlideRequestOptions set(@NonNull com.bumptech.glide.load.Option<T> option, @NonNull T value) {
        // Stores a typed option value, and the value must match the option's type T.
        return (GlideRequestOptions) super.set(option, value);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions applyOptions(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> other) {
        // Copies the settings of other onto this instance; GlideRequests relies on this to wrap
        // plain options.
        return (GlideRequestOptions) super.apply(other);
    }

    @SafeVarargs
    @CheckResult
    @NonNull
    public final GlideRequestOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideRequestOptions) super.transform(transformations);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions signature(@NonNull com.bumptech.glide.load.Key key) {
        return (GlideRequestOptions) super.signature(key);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions decode(@NonNull Class<?> cls) {
        return (GlideRequestOptions) super.decode(cls);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions skipMemoryCache(boolean skip) {
        // true makes the request bypass the memory cache.
        return (GlideRequestOptions) super.skipMemoryCache(skip);
    }

    @Override
    @CheckResult
    public GlideRequestOptions clone() {
        return copyOptions();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions dontAnimate() {
        return copyWithDontAnimate();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions placeholder(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        // When true, the request fails instead of loading from the source if the image is not
        // already cached.
        return (GlideRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions dontTransform() {
        return copyWithDontTransform();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions error(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.error(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions centerCrop() {
        return copyWithCenterCrop();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions timeout(int timeout) {
        // The timeout is given in milliseconds.
        return (GlideRequestOptions) super.timeout(timeout);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions fitCenter() {
        return copyWithFitCenter();
    }

    @Override
    @NonNull
    public RequestOptions lock() {
        return copyWithLockedSize();
    }

    @Override
    @NonNull
    public RequestOptions optionalFitCenter() {
        return copyWithOptionalFit();
    }
}
