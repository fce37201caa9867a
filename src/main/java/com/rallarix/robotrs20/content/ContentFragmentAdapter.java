/*
 * Flattens a three-level album category tree into one RecyclerView list: three fixed head rows at
 * positions 0 to 2, then, for each level-two bundle, its category entry followed by its albums.
 * Entries of type AlbumCategoryLevTwoEntity become label rows and all others item rows, and each
 * album list is padded with blank entries to a multiple of spanCount so every group ends on a full
 * grid row. setSpanCount must be called before setBundles.
 */
package com.rallarix.robotrs20.content;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallarix.robot.entity.AlbumCategoryLevOneEntity;
import com.rallarix.robot.entity.AlbumCategoryLevThreeBundle;
import com.rallarix.robot.entity.AlbumCategoryLevTwoBundle;
import com.rallarix.robot.entity.AlbumCategoryLevTwoEntity;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.ArrayList;
import java.util.List;

public class ContentFragmentAdapter extends RecyclerView.Adapter {
    /**
     * Columns of the grid the items fill; padToSpan divides by it, so 0 throws
     * ArithmeticException.
     */
    private int spanCount;

    private List<Object> items;
    /**
     * Passed unchanged to the category pager row at position 1; may be null until setVpBundles.
     */
    private List<AlbumCategoryLevThreeBundle> bundles;

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    void setVpBundles(List<AlbumCategoryLevThreeBundle> bundles) {
        this.bundles = bundles;
        notifyDataSetChanged();
    }

    void setBundles(List<AlbumCategoryLevTwoBundle> bundles) {
        // Rebuilt from scratch on each call; flattened index i is shown at position i + 3.
        items = new ArrayList<>();
        Object category;
        List<AlbumCategoryLevOneEntity> albums;
        for (AlbumCategoryLevTwoBundle bundle : bundles) {
            category = bundle.getCategory();
            items.add(category);
            albums = bundle.getList();
            // Pads the bundle's own list in place, so that list must accept add; a second call
            // with the same bundles adds nothing, as each size is already a multiple.
            padToSpan(albums);
            items.addAll(albums);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Before setBundles only the three head rows show.
        return 3 + (items == null ? 0 : items.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return 0;
        else if (position == 1) return 1;
        else if (position == 2) return 2;
        else {
            // Type 3 only for AlbumCategoryLevTwoEntity entries; albums and padding entries are
            // AlbumCategoryLevOneEntity and get type 4.
            Object item = items.get(position - 3);
            if (item instanceof AlbumCategoryLevTwoEntity) {
                return 3;
            } else {
                return 4;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes through getItemViewType again, so the cast matches the holder
        // onCreateViewHolder built for this position's type.
        switch (getItemViewType(position)) {
            case 0:
                ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                bindBanner(contentViewHolder, position);
                break;
            case 1:
                ContentFragmentCategoryVpVH vpVH = (ContentFragmentCategoryVpVH) holder;
                bindCategoryVp(vpVH, position);
                break;
            case 2:
                ContentFragmentHMVH hmvh = (ContentFragmentHMVH) holder;
                bindHimalaya(hmvh, position);
                break;
            case 3:
                ContentFragmentCategoryLabelVH categoryLabelVH = (ContentFragmentCategoryLabelVH) holder;
                bindCategoryLabel(categoryLabelVH, position);
                break;
            case 4:
                ContentFragmentCategoryItemVH categoryItemVH = (ContentFragmentCategoryItemVH) holder;
                bindCategoryItem(categoryItemVH, position);
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.item_content_fragment_banner, parent, false);
                return new ContentViewHolder(view);

            case 1:
                view = inflater.inflate(R.layout.item_content_fragment_vp, parent, false);
                return new ContentFragmentCategoryVpVH(view);

            case 2:
                view = inflater.inflate(R.layout.item_content_fragment_himalaya, parent, false);
                return new ContentFragmentHMVH(view);

            case 3:
                view = inflater.inflate(R.layout.item_content_fragment_label, parent, false);
                return new ContentFragmentCategoryLabelVH(view);

            case 4:
                view = inflater.inflate(R.layout.item_content_fragment_item, parent, false);
                return new ContentFragmentCategoryItemVH(view);

            default:
                break;

        }
        // Reached only for a view type other than 0 to 4.
        throw new RuntimeException("wrong view type");
    }

    private void bindCategoryItem(ContentFragmentCategoryItemVH holder, int position) {
        AlbumCategoryLevOneEntity albumCategoryLevOneEntity = (AlbumCategoryLevOneEntity) items.get(position - 3);
        holder.bind(albumCategoryLevOneEntity);
    }

    private void bindCategoryLabel(ContentFragmentCategoryLabelVH holder, int position) {
        AlbumCategoryLevTwoEntity albumCategoryLevTwoEntity = (AlbumCategoryLevTwoEntity) items.get(position - 3);
        holder.bind(albumCategoryLevTwoEntity);
    }

    private void bindCategoryVp(ContentFragmentCategoryVpVH holder, int position) {
        holder.setCategories(bundles);
    }

    private void bindHimalaya(ContentFragmentHMVH holder, int position) {
    }

    private void bindBanner(ContentViewHolder holder, int position) {

    }

    private void padToSpan(List<AlbumCategoryLevOneEntity> albums) {
        // With spanCount 4 and 7 albums, diff is 3 and one blank entity is added, making 8; with 8
        // albums nothing is added.
        int diff = albums.size() % spanCount;
        if (diff == 0) return;
        for (int i = 0; i < spanCount - diff; i++) {
            albums.add(new AlbumCategoryLevOneEntity());
        }
    }
}
