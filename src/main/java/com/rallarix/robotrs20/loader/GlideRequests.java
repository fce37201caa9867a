/*
 * RequestManager subclass that hands out GlideRequestBuilder and GlideRequestOptions in place of
 * Glide's base types. as creates the typed builder directly. The asBitmap, asDrawable and load
 * overrides forward to named methods that call the base versions and cast the result.
 * setRequestOptions converts any plain options passed in, so the manager's default options always
 * have the subclass type.
 */
package com.rallarix.robotrs20.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

public class GlideRequests extends RequestManager {

    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.RequestBuilder as(@NonNull Class resourceClass) {
        // The casts below hold because the base load and as-methods build their builders through
        // as, which returns a GlideRequestBuilder here.
        return asResource(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.RequestBuilder load(@Nullable Object object) {
        return asDrawableLoad(object);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.RequestBuilder load(@Nullable String string) {
        return asDrawableLoadString(string);
    }

    // Wraps plain options so that requests always carry GlideRequestOptions.
    @Override
    protected void setRequestOptions(@NonNull com.bumptech.glide.request.RequestOptions toSet) {
        if (!(toSet instanceof GlideRequestOptions)) {
            // Example: a plain RequestOptions with centerCrop set becomes a new
            // GlideRequestOptions carrying the same centerCrop setting.
            toSet = new GlideRequestOptions().applyOptions(toSet);
        }
        super.setRequestOptions(toSet);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> asDrawableLoad(@Nullable Object object) {
        return (GlideRequestBuilder) super.load(object);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> asDrawableLoadString(@Nullable String string) {
        return (GlideRequestBuilder) super.load(string);
    }

    @CheckResult
    @NonNull
    public <ResourceType> GlideRequestBuilder<ResourceType> asResource(
            @NonNull Class<ResourceType> resourceClass) {
        // Builds the builder directly rather than calling super.as, so the result is always this
        // subclass.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.RequestBuilder asBitmap() {
        return asBitmapRequest();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.RequestBuilder asDrawable() {
        return asDrawableRequest();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Bitmap> asBitmapRequest() {
        return (GlideRequestBuilder) super.asBitmap();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> asDrawableRequest() {
        return (GlideRequestBuilder) super.asDrawable();
    }
}
