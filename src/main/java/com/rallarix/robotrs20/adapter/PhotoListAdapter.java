/*
 * Shows local image files in a RecyclerView with each file's name and a check icon, and tracks
 * which rows are selected. photoPaths and checkedStates are parallel lists: setPhotoPaths,
 * selectAll and deselectAll rebuild checkedStates to match photoPaths, and the selection queries
 * read both lists index by index. A long press on any photo turns on selection mode for the whole
 * adapter and redraws every row so the check icons appear; exitSelectionMode hides them again.
 * Taps and that first long press go to listeners set from outside, which decide what to do next,
 * for example calling toggleItem.
 */
package com.rallarix.robotrs20.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.PhotoViewHolder> {

    /**
     * Absolute file paths; the row at index i shows photoPaths.get(i), and its check state is
     * checkedStates.get(i).
     */
    private List<String> photoPaths;
    private Context context;

    private ItemLongClickListener longClickListener;
    private ItemClickListener clickListener;
    /**
     * Shared by all rows: while true, each bound row shows its check icon.
     */
    private boolean selectionMode;

    private List<Boolean> checkedStates;

    public PhotoListAdapter(Context context) {
        this.context = context;
        photoPaths = new ArrayList<>();
        checkedStates = new ArrayList<>();

    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo_new, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public void onViewRecycled(PhotoViewHolder holder) {
        recycleHolder(holder);
    }

    @Override
    public int getItemCount() {
        return photoPaths == null ? 0 : photoPaths.size();
    }

    /**
     * The holder must come from this adapter, because it is cast to PhotoViewHolder without a
     * check.
     */
    public static ImageView getPhotoImage(RecyclerView.ViewHolder holder) {
        return ((PhotoViewHolder) holder).photoImage;
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView photoImage;
        TextView nameView;
        ImageView checkView;

        PhotoViewHolder(View itemView) {
            super(itemView);
            photoImage = itemView.findViewById(R.id.iv_photo);
            nameView = itemView.findViewById(R.id.tv_name);
            checkView = itemView.findViewById(R.id.iv_check);
        }
    }

    public void recycleHolder(final PhotoViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancels any Glide load still running for this view, so a slow load for the old path
        // cannot land in the holder after it is reused for another row.
        Glide.with(holder.photoImage).clear(holder.photoImage);
        holder.photoImage.setImageDrawable(null);
    }

    public void bindHolder(final PhotoViewHolder holder, final int position) {
        final String url = photoPaths.get(position);
        // A null path leaves the holder as it was, with no new listeners, name, image or check
        // icon.
        if (url == null) return;

        holder.photoImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only the first long press outside selection mode is handled: it turns the mode
                // on, reports the row's current adapter position and redraws every row. In
                // selection mode it returns false, so the long press is not consumed.
                if (!selectionMode) {
                    selectionMode = true;
                    if (longClickListener != null) {
                        longClickListener.onItemLongClick(holder.getAdapterPosition());
                    }
                    notifyDataSetChanged();
                    return true;
                }
                return false;
            }
        });

        holder.photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Passes the listener a snapshot array of all paths, together with the tapped
                    // row's current position rather than the position at bind time.
                    String[] paths = new String[photoPaths.size()];
                    paths = photoPaths.toArray(paths);
                    clickListener.onItemClick(holder.getAdapterPosition(), paths);
                }
            }
        });

        // Keeps the text after the last slash, so "/sdcard/DCIM/a.jpg" gives "a.jpg". A path with
        // no slash gives lastIndexOf -1, so the start is 0 and the whole path is shown.
        String name = url.substring(url.lastIndexOf("/") + 1, url.length());
        holder.nameView.setText(name);
        // Stores the bind-time position on the image view under R.id.tag_photo_iv.
        holder.photoImage.setTag(R.id.tag_photo_iv, position);
        // Integer.MIN_VALUE is Glide's original-size value, so the file is decoded at full size
        // and then fitted inside the view. The disk cache is not used for these local files.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(Integer.MIN_VALUE)
                .fitCenter();
        Glide.with(holder.photoImage).load("file://" + url)
                .apply(options)
                .into(holder.photoImage);

        holder.checkView.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        // checkedStates must have an entry at this position, which holds while it has the same
        // length as photoPaths.
        holder.checkView.setImageResource(checkedStates.get(position) ? R.drawable.xuanzhong : R.drawable.wxz);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(ItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setPhotoPaths(List<String> photoPaths) {
        List<String> old = this.photoPaths;
        this.photoPaths = photoPaths;
        // Any earlier selection is dropped, and each new path starts unchecked. photoPaths must
        // not be null, or the loop throws. The caller's list is stored as is, not copied, so later
        // changes the caller makes to it show through here.
        checkedStates = new ArrayList<>();
        for (String path : photoPaths) {
            checkedStates.add(false);
        }
        // The adapter is notified of the change through DiffHelper.applyDiff, which receives both
        // the old list and the new one.
        DiffHelper.applyDiff(this, old, this.photoPaths);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(int position);
    }

    public interface ItemClickListener {
        void onItemClick(int position, String[] paths);
    }

    public int getSelectedCount() {
        int count = 0;
        if (checkedStates != null) {
            for (boolean b : checkedStates) {
                if (b) {
                    count++;
                }
            }
        }
        return count;
    }

    public List<String> getSelectedPaths() {
        List<String> result = new ArrayList<>();
        if (photoPaths != null) {
            for (int i = 0; i < photoPaths.size(); i++) {
                // Reads checkedStates at the same index as photoPaths, which relies on both lists
                // having equal length.
                if (checkedStates.get(i)) {
                    result.add(photoPaths.get(i));
                }
            }
        }
        return result;
    }


    public void toggleItem(int position) {
        // A position past the end changes no state, but that row is still redrawn.
        if (checkedStates.size() > position) {
            checkedStates.set(position, !checkedStates.get(position));
        }
        notifyItemChanged(position);
    }

    public void selectAll() {
        if (checkedStates != null) {
            // Rebuilds the states as one true per path, so 3 paths give [true, true, true], and
            // then redraws every row.
            checkedStates.clear();
            if (photoPaths != null) {
                for (String ignored : photoPaths) {
                    checkedStates.add(true);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        if (checkedStates != null) {
            checkedStates.clear();
            if (photoPaths != null) {
                for (String ignored : photoPaths) {
                    checkedStates.add(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void exitSelectionMode() {
        // Leaves checkedStates as they are and only hides the check icons; deselectAll is what
        // clears them.
        selectionMode = false;
        notifyDataSetChanged();
    }
}
