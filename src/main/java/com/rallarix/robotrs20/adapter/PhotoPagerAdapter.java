/*
 * Feeds a ViewPager with full-screen, zoomable views of local image files, one page per path.
 * createHolder builds each page holder once, sets its zoom and pan rules and links its gestures
 * with the pager's swipes. bindHolder loads the image through Glide and wires the page's buttons,
 * and recycleHolder cancels that load before the holder is reused. The page count stays zero until
 * setVisible(true), and setVisible(false) empties the pager again without dropping the paths.
 * Back, delete and long-press actions go to a single PagerListener, while a plain tap only shows
 * or hides the header bar.
 */
package com.rallarix.robotrs20.adapter;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.commons.RecyclePagerAdapter;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter extends RecyclePagerAdapter<PhotoPagerAdapter.PagerViewHolder> {

    private List<String> photoPaths;
    /**
     * While false, getCount returns 0 whatever photoPaths holds.
     */
    private boolean visible;
    /**
     * Passed to each page's gesture controller in createHolder.
     */
    private final ViewPager viewPager;
    private PagerListener listener;


    public PhotoPagerAdapter(ViewPager viewPager) {
        this.viewPager = viewPager;
        photoPaths = new ArrayList<>();
    }

    @Override
    public PagerViewHolder onCreateViewHolder(@NonNull ViewGroup container) {
        return createHolder(container);
    }

    @Override
    public void onRecycleViewHolder(@NonNull PagerViewHolder holder) {
        recycleHolder(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull PagerViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    static class PagerViewHolder extends ViewHolder {

        /**
         * True from bind until Glide reports the image ready. recycleHolder uses it to handle a
         * holder whose load never finished.
         */
        boolean loading;

        final GestureImageView photoView;
        final RelativeLayout headerLayout;
        final ImageView backButton;
        final ImageView deleteButton;

        PagerViewHolder(ViewGroup container) {
            super(LayoutInflater.from(container.getContext()).inflate(R.layout.adapter_photo_pager,
                    container, false));
            photoView = itemView.findViewById(R.id.photo_full_image);
            headerLayout = itemView.findViewById(R.id.rl_pager_head);
            backButton = itemView.findViewById(R.id.iv_pager_head_back);
            deleteButton = itemView.findViewById(R.id.iv_delete);
        }
    }

    private void setupGestures(GestureImageView view) {
        // Pan, zoom up to 2x and double-tap zoom are on, and rotation is off. The image fits
        // inside the view, centred, with no overscroll, and gesture animations take 300 ms.
        view.getController().getSettings()
                .setPanEnabled(true)
                .setZoomEnabled(true)
                .setDoubleTapEnabled(true)
                .setRotationEnabled(false)
                .setRestrictRotation(false)
                .setOverscrollDistance(view.getContext(), 0f, 0f)
                .setMaxZoom(2f)
                .setExitEnabled(true)
                .setFillViewport(true)
                .setFitMethod(Settings.Fit.INSIDE)
                .setGravity(Gravity.CENTER)
                .setAnimationsDuration(300L);
    }

    /**
     * The holder must be a PagerViewHolder made by this adapter, because it is cast without a
     * check.
     */
    public static GestureImageView getPhotoView(RecyclePagerAdapter.ViewHolder holder) {
        return ((PagerViewHolder) holder).photoView;
    }

    public interface PagerListener {
        void onPhotoClick();

        void onPhotoDelete(String url);

        void onPhotoLongClick(String url);
    }

    public void recycleHolder(@NonNull PagerViewHolder holder) {
        super.onRecycleViewHolder(holder);

        // For a holder recycled while its load was still running, gestures are enabled and the
        // flag is reset, so the next bind starts from a known state.
        if (holder.loading) {
            holder.photoView.getController().getSettings().enableGestures();
            holder.loading = false;
        }

        // Cancels the pending Glide request, so an old page's image cannot arrive in a reused
        // holder.
        Glide.with(holder.photoView).clear(holder.photoView);
        holder.photoView.setImageDrawable(null);
    }

    public void bindHolder(@NonNull final PagerViewHolder holder, final int position) {
        if (!holder.loading) {
            holder.loading = true;
        }
        // Integer.MIN_VALUE is Glide's original-size value, so the file is decoded at full size
        // and fitted inside the view, without the disk cache.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(Integer.MIN_VALUE)
                .fitCenter();
        // A second request for the same file with the same options, used below as the thumbnail
        // request.
        RequestBuilder<Drawable> builder = Glide.with(holder.photoView).load("file://" + photoPaths.get(position))
                .apply(options);
        // The placeholder is the drawable the view already shows, so a rebound page keeps its old
        // image until the new one arrives; after recycleHolder that drawable is null. Both
        // listener callbacks return false, so Glide still sets the result or error into the view
        // itself, and only a success clears loading.
        Glide.with(holder.photoView).load("file://" + photoPaths.get(position))
                .apply(new RequestOptions().apply(options).placeholder(holder.photoView.getDrawable()))
                .thumbnail(builder)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (holder.loading) {
                            holder.loading = false;
                        }
                        return false;
                    }
                })
                .into(holder.photoView);

        holder.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPhotoClick();
                }
            }
        });

        // The dialog asks for confirmation, and only the positive button reports a path to the
        // listener. That path is looked up with the position captured at this bind.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(v.getContext());
                dialog.setMessage(R.string.whether_delete_photo);
                dialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onPhotoDelete(photoPaths.get(position));
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.create().show();
            }
        });

        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles the header bar: any state other than VISIBLE becomes VISIBLE, and
                // VISIBLE becomes GONE.
                if (holder.headerLayout.getVisibility() != View.VISIBLE) {
                    holder.headerLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.headerLayout.setVisibility(View.GONE);
                }
            }
        });

        holder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onPhotoLongClick(photoPaths.get(position));
                }
                // The long press is always consumed, whether or not a listener is set.
                return true;
            }
        });
    }

    public void setListener(PagerListener listener) {
        this.listener = listener;
    }

    public void setPhotoPaths(List<String> photoPaths) {
        // Stores the caller's list as is and redraws all pages; a null list gives zero pages.
        this.photoPaths = photoPaths;
        notifyDataSetChanged();
    }

    public void setVisible(boolean visible) {
        // Notifies only on a real change, so repeated calls with the same value do nothing.
        if (this.visible != visible) {
            this.visible = visible;
            notifyDataSetChanged();
        }
    }

    public PagerViewHolder createHolder(@NonNull ViewGroup container) {
        PagerViewHolder holder = new PagerViewHolder(container);

        setupGestures(holder.photoView);
        // Links this image's pan gestures with the swipes of the pager given to the constructor.
        holder.photoView.getController().enableScrollInViewPager(viewPager);

        return holder;
    }

    @Override
    public int getCount() {
        // For example, visible with 5 paths gives 5 pages, while not visible gives 0 even with 5
        // paths.
        return visible && photoPaths != null ? photoPaths.size() : 0;
    }
}
