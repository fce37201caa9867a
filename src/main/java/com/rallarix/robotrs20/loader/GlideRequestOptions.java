package com.rallarix.robotrs20.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.h;
import com.bumptech.glide.load.i;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.e;

/**
 * Request options whose setters return this type instead of the base options class.
 */
public final class GlideRequestOptions extends e implements Cloneable {

    /**
     * Each typed method casts the superclass result, so it holds only while that result is a
     * GlideRequestOptions. GlideRequests wraps incoming options in this type for the requests it
     * manages.
     */
    @CheckResult
    public final GlideRequestOptions copyOptions() {
        return (GlideRequestOptions) super.a();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions copyWithDontAnimate() {
        return (GlideRequestOptions) super.d();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions copyWithDontTransform() {
        return  (GlideRequestOptions) super.e();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions copyWithCenterCrop() {
        return   (GlideRequestOptions) super.f();
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions copyWithFitCenter() {
        return (GlideRequestOptions) super.g();
    }

    @NonNull
    public final GlideRequestOptions copyWithLockedSize() {
        return (GlideRequestOptions) super.h();
    }

    @NonNull
    public final GlideRequestOptions copyWithOptionalFit() {
        return  (GlideRequestOptions) super.i();
    }

    /**
     * The single-letter overrides from here on forward to the named methods, so chained calls made
     * through the base type still yield this type.
     */
    @Override
    @CheckResult
    public e a() {
        return copyOptions();
    }

    /**
     * multiplier is expected between 0 and 1, as the annotation declares.
     */
    @Override
    @CheckResult
    @NonNull
    public e a(@FloatRange(from = 0.0, to = 1.0) float multiplier) {
        return sizeMultiplier(multiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(@DrawableRes int resourceId) {
        return placeholder(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(int width, int height) {
        return overrideSize(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(@Nullable Drawable drawable) {
        return placeholderDrawable(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(@NonNull Priority priority) {
        return priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(@NonNull com.bumptech.glide.load.e option, @NonNull Object value) {
        return set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(@NonNull i transformation) {
        return transform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(@NonNull DownsampleStrategy strategy) {
        return downsample(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(@NonNull e other) {
        return applyOptions(other);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(boolean skip) {
        return skipMemoryCache(skip);
    }

    @Override
    @SafeVarargs
    @CheckResult
    @NonNull
    public final e a(@NonNull i<Bitmap>... transformations) {
        return transforms(transformations);
    }

    @Override
    @CheckResult
    @NonNull
    public e b(@DrawableRes int resourceId) {
        return error(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public e b(@NonNull com.bumptech.glide.load.c key) {
        return signature(key);
    }

    @Override
    @CheckResult
    @NonNull
    public e b(@NonNull h strategy) {
        return diskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public e b(@NonNull Class cls) {
        return decode(cls);
    }

    @Override
    @CheckResult
    @NonNull
    public e b(boolean onlyRetrieveFromCache) {
        return onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float multiplier) {
        return (GlideRequestOptions) super.a(multiplier);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions overrideSize(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions placeholderDrawable(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.a(drawable);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions priority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    /**
     * The type parameter ties the value to the option's declared type; the a(option, Object)
     * override above does not carry that check.
     */
    @CheckResult
    @NonNull
    public final <T> GlideRequestOptions set(@NonNull com.bumptech.glide.load.e<T> option, @NonNull T value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions transform(@NonNull i<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions applyOptions(@NonNull e other) {
        return (GlideRequestOptions) super.a(other);
    }

    @SafeVarargs
    @CheckResult
    @NonNull
    public final GlideRequestOptions transforms(@NonNull i<Bitmap>... transformations) {
        return (GlideRequestOptions) super.a(transformations);
    }

    @Override
    @CheckResult
    @NonNull
    public e c(int timeout) {
        return timeout(timeout);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions signature(@NonNull com.bumptech.glide.load.c key) {
        return (GlideRequestOptions) super.b(key);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions diskCacheStrategy(@NonNull h strategy) {
        return (GlideRequestOptions) super.b(strategy);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions decode(@NonNull Class<?> cls) {
        return (GlideRequestOptions) super.b(cls);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions) super.a(skip);
    }

    /**
     * Returns a copy through copyOptions rather than through Object.clone.
     */
    @Override
    @CheckResult
    public Object clone() {
        return copyOptions();
    }

    @Override
    @CheckResult
    @NonNull
    public e d() {
        return copyWithDontAnimate();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions placeholder(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.a(resourceId);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequestOptions) super.b(onlyRetrieveFromCache);
    }

    @Override
    @CheckResult
    @NonNull
    public e e() {
        return copyWithDontTransform();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions error(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.b(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public e f() {
        return copyWithCenterCrop();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions timeout(int timeout) {
        return (GlideRequestOptions) super.c(timeout);
    }

    @Override
    @CheckResult
    @NonNull
    public e g() {
        return copyWithFitCenter();
    }

    @Override
    @NonNull
    public e h() {
        return copyWithLockedSize();
    }

    @Override
    @NonNull
    public e i() {
        return copyWithOptionalFit();
    }
}
