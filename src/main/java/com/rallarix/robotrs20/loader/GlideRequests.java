package com.rallarix.robotrs20.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.e;
import com.bumptech.glide.i;
import com.bumptech.glide.manager.h;
import com.bumptech.glide.manager.l;

/**
 * Request manager that hands out GlideRequestBuilder instances and keeps every option set typed as
 * GlideRequestOptions.
 */
public class GlideRequests extends i {

    public GlideRequests(@NonNull e glide, @NonNull h requestTracker, @NonNull l treeNode, @NonNull Context context) {
        super(glide, requestTracker, treeNode, context);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.h a(@NonNull Class resourceClass) {
        return asResource(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.h a(@Nullable Object object) {
        return asDrawableLoad(object);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.h a(@Nullable String string) {
        return asDrawableLoadString(string);
    }

    // Wraps plain options so that requests always carry GlideRequestOptions.
    @Override
    protected void a(@NonNull com.bumptech.glide.request.e toSet) {
        // Options already of this type are passed on unchanged; anything else is wrapped so the
        // casts in GlideRequestOptions hold.
        if (!(toSet instanceof GlideRequestOptions)) {
            toSet = new GlideRequestOptions().applyOptions(toSet);
        }
        super.a(toSet);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> asDrawableLoad(@Nullable Object object) {
        return (GlideRequestBuilder) super.a(object);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> asDrawableLoadString(@Nullable String string) {
        return (GlideRequestBuilder) super.a(string);
    }

    @CheckResult
    @NonNull
    public <ResourceType> GlideRequestBuilder<ResourceType> asResource(
            @NonNull Class<ResourceType> resourceClass) {
        // Constructed directly rather than through the superclass, so the returned builder type is
        // always GlideRequestBuilder.
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.h f() {
        return asBitmapRequest();
    }

    @Override
    @CheckResult
    @NonNull
    public com.bumptech.glide.h g() {
        return asDrawableRequest();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Bitmap> asBitmapRequest() {
        return (GlideRequestBuilder) super.f();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> asDrawableRequest() {
        return (GlideRequestBuilder) super.g();
    }
}
