/*
 * RequestBuilder subclass whose chaining methods return GlideRequestBuilder instead of the base
 * type. Each named method calls the matching base method and casts the result. The base overrides
 * of apply, load(String) and clone route to those named methods, so a chain keeps this type
 * whichever signature is called. GlideRequests.asResource creates these builders, which is why the
 * constructor is package-private.
 */
package com.rallarix.robotrs20.loader;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    GlideRequestBuilder(
            @NonNull Glide glide,
            @NonNull RequestManager requestManager,
            @NonNull Class<TranscodeType> transcodeClass,
            @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * The overrides of apply and load(String) forward to the named methods below, so chaining
     * through the base type keeps this builder type.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> requestOptions) {
        return applyOptions(requestOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable String s) {
        return loadString(s);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> request) {
        // Like the other casts here, this relies on the base method returning this builder or a
        // copy of it with the same runtime class.
        return (GlideRequestBuilder) super.thumbnail(request);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> applyOptions(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> requestOptions) {
        return (GlideRequestBuilder) super.apply(requestOptions);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object o) {
        return (GlideRequestBuilder) super.load(o);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> loadString(@Nullable String s) {
        return (GlideRequestBuilder) super.load(s);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> copy() {
        // copy calls the base clone directly, so clone and copy do not call each other in a loop.
        return (GlideRequestBuilder) super.clone();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> listener(@Nullable com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder) super.listener(requestListener);
    }

    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> clone() {
        return copy();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> addListener(@Nullable com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        // Unlike listener, which replaces any listener already set, addListener keeps the earlier
        // ones.
        return (GlideRequestBuilder) super.addListener(requestListener);
    }
}
