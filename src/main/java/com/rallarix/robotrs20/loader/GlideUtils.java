/*
 * Loads an image into an ImageView through Glide, with optional center crop, circle crop, rounded
 * corners, and placeholder and error drawables. The display overloads fill in defaults and feed
 * DisplayBuilder, whose setters only record values. into then assembles the RequestOptions and
 * starts the load. Zero means unset for resource ids and radius, and the static placeholderRes and
 * errorRes serve as fallbacks when a call passes none.
 */
package com.rallarix.robotrs20.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;

public class GlideUtils {
    private static int placeholderRes = 0;

    private static int errorRes = 0;

    public static void display(Context context, Object url, ImageView imageView){
        // All flags are off and all ids are 0, so only the static fallbacks apply.
        display(context, url, imageView, false, false, 0,0,0);
    }

    public static void display(Context context, Object url, ImageView imageView,boolean isCircleCrop,float radius) {
        // Center crop is always off here.
        display(context, url, imageView, false, isCircleCrop, radius,0,0);
    }

    public static void display(Context context, Object url, ImageView imageView,boolean isCenterCrop, boolean isCircleCrop, float radius,int placeholderRes,int errorRes) {
        DisplayBuilder.create(context)
                .load(url)
                .placeholder(placeholderRes)
                .error(errorRes)
                .centerCrop(isCenterCrop)
                .circle(isCircleCrop)
                .radius(radius)
                .into(imageView);
    }

    /**
     * One builder describes one load; its fields start at false and 0 until a setter changes them.
     */
    public static class DisplayBuilder{
        private Object source;

        private boolean centerCropEnabled;

        private boolean circleEnabled;

        private float cornerRadius;

        private int placeholderResId;

        private int errorResId;

        private Context context;

        private DisplayBuilder(Context context){
            this.context =context;
        }

        public static DisplayBuilder create(Context context){
            return new DisplayBuilder(context);
        }

        public DisplayBuilder load(Object source){
            this.source = source;
            return this;
        }

        public DisplayBuilder centerCrop(boolean enabled){
            this.centerCropEnabled = enabled;
            return this;
        }

        public DisplayBuilder circle(boolean enabled){
            this.circleEnabled = enabled;
            return this;
        }

        public DisplayBuilder radius(float radius){
            this.cornerRadius = radius;
            return this;
        }

        public DisplayBuilder placeholder(int resId){
            this.placeholderResId = resId;
            return this;
        }

        public DisplayBuilder error(int resId){
            this.errorResId = resId;
            return this;
        }

        public void into(ImageView target){
            RequestBuilder<Drawable> request = Glide.with(context).load(source);
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();

            // Per-request resources take precedence over the class-wide defaults
            if(placeholderResId != 0) {
                options = options.placeholder(placeholderResId);
            }else if(placeholderRes != 0){
                options = options.placeholder(placeholderRes);
            }

            if(errorResId != 0) {
                options = options.error(errorResId);
            }else if(errorRes != 0){
                options = options.error(errorRes);
            }
            // Transformations run in list order: center crop, then circle, then rounded corners.
            // Example: centerCrop true, circle true and radius 0 give [CenterCrop, CircleCrop].
            List<com.bumptech.glide.load.Transformation> transformations = new ArrayList<>();
            if(centerCropEnabled){
                transformations.add(new CenterCrop());
            }
            if(circleEnabled){
                transformations.add(new CircleCrop());
            }
            if(cornerRadius != 0){
                // The radius is truncated to whole pixels, e.g. 8.9 becomes 8.
                transformations.add(new RoundedCorners((int)cornerRadius));
            }
            // With none selected, the options carry no transform, which leaves Glide to pick one
            // from the ImageView's scale type.
            if(transformations.size() > 0){
                // MultiTransformation wraps the list into one transformation that applies each
                // entry in turn.
                options = options.transform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.MultiTransformation(transformations)});
            }
            request
                    .apply(options)
                    .into(target);
        }
    }
}
