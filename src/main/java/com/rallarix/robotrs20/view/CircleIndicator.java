/*
 * Draws one small dot view per ViewPager page inside this LinearLayout and highlights the dot of
 * the current page. Construction reads XML attributes first, then fills unset sizes and resources
 * with defaults and inflates four animators: a forward and a reversed one for page changes, plus
 * zero-duration copies used while rebuilding. setViewPager rebuilds the dots and attaches
 * pageChangeListener, which swaps drawables and plays the animators between the old and new dot.
 * dataSetObserver rebuilds the dots when the adapter's count changes, and both listeners share
 * lastPosition as the index of the highlighted dot.
 */
package com.rallarix.robotrs20.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Build;
import android.support.annotation.AnimatorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.rallarix.robotrs20.y20cpro_edu.R;

public class CircleIndicator  extends LinearLayout {

    /**
     * Sizes in pixels; -1 means unset and is replaced by 5dp in initAnimators.
     */
    private int indicatorMargin      = -1;
    private int indicatorWidth       = -1;
    private int indicatorHeight      = -1;
    private int animatorRes   = R.animator.scale_with_alpha_ci;
    /**
     * 0 means there is no separate reverse animator, so createReverseAnimator plays animatorRes
     * backwards instead.
     */
    private int reverseAnimatorRes = 0;
    private int selectedDrawableRes  = R.drawable.blue_radius;
    private int unselectedDrawableRes = R.drawable.gray_radius;

    /**
     * animatorOut plays on the newly selected dot and animatorIn on the dot losing selection; the
     * immediate pair has duration 0 and sets the same end states at once when dots are rebuilt.
     */
    private Animator  animatorOut;
    private Animator  animatorIn;
    private Animator  immediateAnimatorOut;
    private Animator  immediateAnimatorIn;
    private ViewPager viewPager;

    /**
     * Index of the highlighted child, or -1 when none is highlighted yet, so onPageSelected has no
     * previous dot to revert.
     */
    private int         lastPosition = -1;
    public CircleIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Clears all dots and creates one per adapter item; the current item gets the selected
     * drawable with the forward animator, every other item the unselected drawable with the
     * reversed one. With zero items the layout stays empty. viewPager and its adapter must be
     * non-null.
     */
    private void rebuildIndicators() {
        removeAllViews();

        int count = viewPager.getAdapter().getCount();
        if (count <= 0) {
            return;
        }
        int currentItem = viewPager.getCurrentItem();
        int orientation = getOrientation();
        for (int i = 0; i < count; i++) {
            if (currentItem == i) {
                addIndicator(orientation, selectedDrawableRes, immediateAnimatorOut);
            } else {
                addIndicator(orientation, unselectedDrawableRes, immediateAnimatorIn);
            }
        }
    }

    private void addIndicator(int orientation, @DrawableRes int backgroundDrawableId,
                              Animator animator) {
        // The same animator instance is reused for every dot during a rebuild, so one that is
        // still running is stopped before it is moved to the new target.
        if (animator.isRunning()) {
            animator.end();
            animator.cancel();
        }

        View indicator = new View(getContext());
        indicator.setBackgroundResource(backgroundDrawableId);
        // addView with a width and height creates LinearLayout params, so the cast below holds;
        // margins go only along the layout's axis, e.g. left and right when horizontal.
        addView(indicator, indicatorWidth, indicatorHeight);
        LayoutParams
                params =
                (LayoutParams) indicator.getLayoutParams();
        if (orientation == HORIZONTAL) {
            params.leftMargin = indicatorMargin;
            params.rightMargin = indicatorMargin;
        } else {
            params.topMargin = indicatorMargin;
            params.bottomMargin = indicatorMargin;
        }
        indicator.setLayoutParams(params);

        animator.setTarget(indicator);
        animator.start();
    }

    private void initAnimators(Context context) {
        // Runs after readAttributes and again from configureAll, so a size still negative here
        // means unset; at density 2.0 it becomes dpToPx(5) = 10 pixels.
        indicatorWidth = indicatorWidth < 0 ? dpToPx(5) : indicatorWidth;
        indicatorHeight = indicatorHeight < 0 ? dpToPx(5) : indicatorHeight;
        indicatorMargin = indicatorMargin < 0 ? dpToPx(5) : indicatorMargin;

        animatorRes = (animatorRes == 0 ? com.youth.banner.R.animator.scale_with_alpha : animatorRes);

        animatorOut = loadAnimator(context);
        // Each animator is inflated separately because one Animator drives only one target at a
        // time.
        immediateAnimatorOut = loadAnimator(context);
        immediateAnimatorOut.setDuration(0);

        animatorIn = createReverseAnimator(context);
        immediateAnimatorIn = createReverseAnimator(context);
        immediateAnimatorIn.setDuration(0);

        selectedDrawableRes = (selectedDrawableRes == 0 ? R.drawable.blue_radius : selectedDrawableRes);
        unselectedDrawableRes = (unselectedDrawableRes == 0 ?
                selectedDrawableRes : unselectedDrawableRes);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes must be read first, since initAnimators inflates the resources they name.
        readAttributes(context, attrs);
        initAnimators(context);
    }

    private Animator loadAnimator(Context context) {
        return AnimatorInflater.loadAnimator(context, animatorRes);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Without attrs, orientation and gravity stay as LinearLayout sets them.
        if (attrs == null) {
            return;
        }

        // Attributes are read by their index in the CircleIndicator styleable
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
        indicatorWidth =
                typedArray
                        .getDimensionPixelSize(R.styleable.CircleIndicator_ci_width, -1);
        indicatorHeight = typedArray
                .getDimensionPixelSize(R.styleable.CircleIndicator_ci_height, -1);
        indicatorMargin = typedArray
                .getDimensionPixelSize(R.styleable.CircleIndicator_ci_margin, -1);
        animatorRes = typedArray.getResourceId(R.styleable.CircleIndicator_ci_animator,
                com.youth.banner.R.animator.scale_with_alpha);
        reverseAnimatorRes = typedArray.getResourceId(R.styleable.CircleIndicator_ci_animator_reverse, 0);
        selectedDrawableRes = typedArray.getResourceId(R.styleable.CircleIndicator_ci_drawable,
                R.drawable.blue_radius);
        unselectedDrawableRes = typedArray.getResourceId(R.styleable.CircleIndicator_ci_drawable_unselected,
                selectedDrawableRes);
        int orientation = typedArray.getInt(R.styleable.CircleIndicator_ci_orientation, -1);
        // Any value other than VERTICAL, including -1 for an unset attribute, makes the row
        // horizontal.
        setOrientation(orientation == VERTICAL ? VERTICAL : HORIZONTAL);
        orientation = typedArray.getInt(R.styleable.CircleIndicator_ci_gravity, -1);
        // Unset or negative gravity falls back to centering the dots.
        setGravity(orientation >= 0 ? orientation : Gravity.CENTER);
        typedArray.recycle();
    }

    private Animator createReverseAnimator(Context context) {
        Animator result;
        // Without a reverse resource the forward animator is loaded again and driven by
        // ReverseInterpolator, so it runs from its end state back to its start.
        if (reverseAnimatorRes == 0) {
            result = AnimatorInflater.loadAnimator(context, animatorRes);
            result.setInterpolator(new CircleIndicator.ReverseInterpolator());
        } else {
            result = AnimatorInflater.loadAnimator(context, reverseAnimatorRes);
        }
        return result;
    }

    public int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 +
        // 0.5 = 8.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Keeps the default animator and the blue and gray drawables, changing only the sizes.
     */
    public void configure(int indicatorWidth, int indicatorHeight, int indicatorMargin) {
        configureAll(indicatorWidth, indicatorHeight, indicatorMargin, com.youth.banner.R.animator.scale_with_alpha, 0,
                R.drawable.blue_radius, R.drawable.gray_radius);
    }

    public void configureAll(int indicatorWidth, int indicatorHeight, int indicatorMargin,
                              @AnimatorRes int animatorId, @AnimatorRes int animatorReverseId,
                              @DrawableRes int indicatorBackgroundId, @DrawableRes int indicatorUnselectedBackgroundId) {
        this.indicatorWidth = indicatorWidth;
        this.indicatorHeight = indicatorHeight;
        this.indicatorMargin = indicatorMargin;
        this.animatorRes = animatorId;
        this.reverseAnimatorRes = animatorReverseId;
        this.selectedDrawableRes = indicatorBackgroundId;
        this.unselectedDrawableRes = indicatorUnselectedBackgroundId;
        // Existing dots keep their size and margins until the next rebuild, while the new
        // drawables and animators apply from the next page change. A 0 resource or negative size
        // picks the defaults in initAnimators.
        initAnimators(getContext());
    }

    /**
     * The observer acts only once registered on an adapter; it rebuilds the dots when the item
     * count differs from the number of children.
     */
    public DataSetObserver getDataSetObserver() {
        return dataSetObserver;
    }

    @Deprecated
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        // setViewPager must be called first; removing before adding keeps the same listener from
        // being registered twice.
        if (viewPager == null) {
            throw new NullPointerException("can not find Viewpager , setViewPager first");
        }
        viewPager.removeOnPageChangeListener(onPageChangeListener);
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    /**
     * When the pager or its adapter is null, the pager is only stored. Otherwise the dots are
     * rebuilt, pageChangeListener is registered once, and selection of the current item is
     * replayed so its dot runs the forward animator.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        if (this.viewPager != null && this.viewPager.getAdapter() != null) {
            lastPosition = -1;
            rebuildIndicators();
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
            this.viewPager.addOnPageChangeListener(pageChangeListener);
            pageChangeListener.onPageSelected(this.viewPager.getCurrentItem());
        }
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            // With no items there are no children for getChildAt to return.
            if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() <= 0) {
                return;
            }

            // Running animators are stopped so each can be retargeted; end() first jumps them to
            // their final values.
            if (animatorIn.isRunning()) {
                animatorIn.end();
                animatorIn.cancel();
            }
            if (animatorOut.isRunning()) {
                animatorOut.end();
                animatorOut.cancel();
            }

            // Example: moving from page 0 to page 2 gives dot 0 the unselected drawable and
            // animatorIn, dot 2 the selected drawable and animatorOut, and lastPosition becomes 2.
            if (lastPosition >= 0) {
                View currentIndicator = getChildAt(lastPosition);
                if (null != currentIndicator) {
                    currentIndicator.setBackgroundResource(unselectedDrawableRes);
                    animatorIn.setTarget(currentIndicator);
                    animatorIn.start();
                }
            }

            View selectedIndicator = getChildAt(position);
            if (null != selectedIndicator) {
                selectedIndicator.setBackgroundResource(selectedDrawableRes);
                animatorOut.setTarget(selectedIndicator);
                animatorOut.start();
            }
            lastPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (viewPager == null) {
                return;
            }
            int newCount = viewPager.getAdapter().getCount();
            int currentCount = getChildCount();
            // Equal counts need no rebuild. Otherwise, if lastPosition is below the new count
            // (including -1) it takes the pager's current item, else it is reset; shrinking from 5
            // items to 3 with lastPosition 4 gives -1.
            if (newCount == currentCount) {
                return;
            } else if (lastPosition < newCount) {
                lastPosition = viewPager.getCurrentItem();
            } else {
                lastPosition = -1;
            }
            rebuildIndicators();
        }
    };

    /**
     * Maps t to |1 - t|, so 0 gives 1, 0.25 gives 0.75 and 1 gives 0, which plays an animator
     * backwards.
     */
    private class ReverseInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float value) {
            return Math.abs(1.0f - value);
        }
    }
}
