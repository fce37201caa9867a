package com.rallarix.robotrs20.loader;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.e;
import com.bumptech.glide.h;
import com.bumptech.glide.i;

/**
 * Request builder whose chaining methods return this type. Each cast depends on the superclass
 * returning a GlideRequestBuilder.
 */
public class GlideRequestBuilder<TranscodeType> extends h<TranscodeType> implements Cloneable {
    /**
     * Package-private, so builders are only created from this package, as GlideRequests.asResource
     * does.
     */
    GlideRequestBuilder(
            @NonNull e glide,
            @NonNull i requestManager,
            @NonNull Class<TranscodeType> transcodeClass,
            @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * The single-letter overrides forward to the named methods below, so chaining through the base
     * type keeps this builder type.
     */
    @Override
    @CheckResult
    @NonNull
    public h a(@Nullable h request) {
        return thumbnail(request);
    }

    @Override
    @CheckResult
    @NonNull
    public h a(@Nullable com.bumptech.glide.request.d requestListener) {
        return listener(requestListener);
    }

    @Override
    @CheckResult
    @NonNull
    public h a(@NonNull com.bumptech.glide.request.e requestOptions) {
        return applyOptions(requestOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public h a(@Nullable Object o) {
        return load(o);
    }

    @Override
    @CheckResult
    @NonNull
    public h a(@Nullable String s) {
        return loadString(s);
    }

    @Override
    @CheckResult
    public h b() {
        return copy();
    }

    @Override
    @CheckResult
    @NonNull
    public h b(@Nullable com.bumptech.glide.request.d requestListener) {
        return addListener(requestListener);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> thumbnail(@Nullable h<TranscodeType> request) {
        return (GlideRequestBuilder) super.a(request);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> applyOptions(@NonNull com.bumptech.glide.request.e requestOptions) {
        return (GlideRequestBuilder) super.a(requestOptions);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object o) {
        return (GlideRequestBuilder) super.a(o);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> loadString(@Nullable String s) {
        return (GlideRequestBuilder) super.a(s);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> copy() {
        return (GlideRequestBuilder) super.b();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> listener(@Nullable com.bumptech.glide.request.d<TranscodeType> requestListener) {
        return (GlideRequestBuilder) super.a(requestListener);
    }

    /**
     * Goes through copy, so the clone is a GlideRequestBuilder as well.
     */
    @Override
    @CheckResult
    public Object clone() {
        return copy();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> addListener(@Nullable com.bumptech.glide.request.d<TranscodeType> requestListener) {
        return (GlideRequestBuilder) super.b(requestListener);
    }
}
