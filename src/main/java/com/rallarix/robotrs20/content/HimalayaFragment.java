/*
 * Shows one content category from the Ximalaya open SDK as a list whose first row is a grid of
 * tags and whose other rows each show a tag with up to three albums. initData reads the category
 * id, fetches the tags, starts one album request per tag and builds the tag grid adapter. Each
 * album reply appends a row to contentEntries and hands the list to ContentAdapter. Taps on a tag,
 * a more link or an album open ContentActivity with a bundle naming the content type. Past nine
 * tags the grid shows nine cells until its arrow cell is tapped.
 */
package com.rallarix.robotrs20.content;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.LogUtils;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;
import com.rallarix.robotrs20.adapter.SimpleListAdapter;
import com.rallarix.robotrs20.constant.ContentType;
import com.rallarix.robotrs20.entity.HimalayaListContainer;
import com.rallarix.robotrs20.entity.HimalayaListEntity;
import com.rallarix.robotrs20.fragment.BaseFragment;
import com.rallarix.robotrs20.loader.GlideUtils;
import com.rallarix.robotrs20.utils.ActivityNavigator;
import com.rallarix.robotrs20.view.NoScrollGridView;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HimalayaFragment extends BaseFragment {

    /**
     * Album rows in the order their requests succeeded; ContentAdapter is handed this same list,
     * so each loadAlbums reply grows what the adapter shows once it is notified.
     */
    private List<HimalayaListContainer> contentEntries = new ArrayList<>();
    private TagGridAdapter tagAdapter;
    private ContentAdapter contentAdapter;
    private ProgressBar progressBar;
    /**
     * Number of tags in the getTags reply, which is also the number of album requests started.
     */
    private int tagCount;


    private void openContentActivity(Bundle bundle) {
        ActivityNavigator.startActivityWithOptionalFinish(getActivity(), ContentActivity.class,
                "no_finish", bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.himalaya_fragment_layout;
    }

    /**
     * Row 0 is the tag grid header; row n (n ≥ 1) shows entries.get(n - 1).
     */
    private class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<HimalayaListContainer> entries;

        public void setEntries(List<HimalayaListContainer> entries) {
            this.entries = entries;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // One extra for the header, so with no entries the list still shows the header alone;
            // e.g. 4 album rows give 5 items.
            return entries != null ? entries.size() + 1 : 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks the header and 2 every album row; onCreateViewHolder and
            // onBindViewHolder branch on the same numbers.
            return position == 0 ? 1 : 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 1) {
                bindHeader((HeaderVH) holder);
            } else {
                // Shifts by one past the header: position 1 binds entries.get(0).
                bindItem((ItemViewHolder) holder, entries.get(position - 1));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            boolean isHeader = viewType == 1;
            int layoutId = isHeader ? R.layout.himalaya_list_head_layout : R.layout.list_item_hima_bundle_item;
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return isHeader ? new HeaderVH(view) : new ItemViewHolder(view);
        }

        private void bindHeader(HeaderVH headerVH) {
            // Rebinding the header hands the grid whatever tagAdapter is current, so the
            // setEntries call made after tagAdapter is built is what puts the tags on screen.
            headerVH.mTagGridView.setAdapter(tagAdapter);
            headerVH.mTagGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The arrow cell folds or unfolds the grid instead of opening a tag.
                    if (tagAdapter.isExpandItem(position)) {
                        tagAdapter.toggleExpanded();
                        return;
                    }
                    Bundle data = new Bundle();
                    Tag tag = tagAdapter.getTagAt(position);
                    // Padding cells past the last tag give null and the tap does nothing.
                    if (tag == null) {
                        return;
                    }
                    data.putString("tag_name", tag.getTagName());
                    // categoryId is read when the tap happens, so it is the value set in initData.
                    data.putLong("id", categoryId);
                    data.putSerializable("content_type", ContentType.HIMALAYA_ALBUM_LIST);
                    openContentActivity(data);
                }
            });
        }

        private void bindItem(ItemViewHolder itemViewHolder, HimalayaListContainer entry) {
            // Entity 0 is the label entity made in loadAlbums; entities 1 to 3 carry albums.
            List<HimalayaListEntity> items = entry.entities;
            int itemCount = items == null ? 0 : items.size();
            if (itemCount > 0) {
                final HimalayaListEntity entity0 = items.get(0);
                itemViewHolder.mTagTv.setText(entity0.getTag());
                // entity0 is final so the listener keeps this row's tag; the more link opens the
                // full album list for that tag.
                itemViewHolder.mMoreTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle data = new Bundle();
                        data.putString("tag_name", entity0.getTag());
                        data.putLong("id", categoryId);
                        data.putSerializable("content_type", ContentType.HIMALAYA_ALBUM_LIST);
                        openContentActivity(data);
                    }
                });


                // the first entity holds the tag, the following ones the albums
                for (int i = 0; i < 3; i++) {
                    // Slot i shows album i + 1 when one exists; e.g. with itemCount 3 (label plus
                    // two albums), slots 0 and 1 are filled and shown and slot 2 is hidden.
                    if (i < itemCount - 1) {
                        final Album album = items.get(i + 1).getAlbum();
                        itemViewHolder.itemTexts[i].setText(album.getAlbumTitle());

                        GlideUtils.display(getActivity(),
                                album.getCoverUrlSmall(),
                                itemViewHolder.itemImages[i],
                                true,
                                getResources().getDimension(R.dimen.image_corner_radius));
                        itemViewHolder.itemContainers[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle data = new Bundle();
                                data.putParcelable("album", album);
                                data.putSerializable("content_type", ContentType.HIMALAYA_ALBUM_CONTENT);
                                openContentActivity(data);
                            }
                        });
                        // Visibility is set both ways because holders are reused: a slot hidden
                        // for a short row must show again when the holder binds a fuller one.
                        itemViewHolder.itemContainers[i].setVisibility(View.VISIBLE);

                    } else {
                        itemViewHolder.itemContainers[i].setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Holds one album row; the three slot triples are gathered into arrays so bindItem can fill
     * them by index.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tag_tv)
        TextView mTagTv;
        @BindView(R.id.more_tv)
        TextView mMoreTv;
        @BindView(R.id.item_iv0)
        ImageView mItemIv0;
        @BindView(R.id.item_tv0)
        TextView mItemTv0;
        @BindView(R.id.item_container0)
        LinearLayout mItemContainer0;
        @BindView(R.id.item_iv1)
        ImageView mItemIv1;
        @BindView(R.id.item_tv1)
        TextView mItemTv1;
        @BindView(R.id.item_container1)
        LinearLayout mItemContainer1;
        @BindView(R.id.item_iv2)
        ImageView mItemIv2;
        @BindView(R.id.item_tv2)
        TextView mItemTv2;
        @BindView(R.id.item_container2)
        LinearLayout mItemContainer2;

        private final ImageView[] itemImages;
        private final TextView[] itemTexts;
        private final LinearLayout[] itemContainers;

        ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Built after ButterKnife.bind, since before it the fields are still null.
            itemImages = new ImageView[]{mItemIv0, mItemIv1, mItemIv2};
            itemTexts = new TextView[]{mItemTv0, mItemTv1, mItemTv2};
            itemContainers = new LinearLayout[]{mItemContainer0, mItemContainer1, mItemContainer2};
        }
    }

    static class HeaderVH extends RecyclerView.ViewHolder {

        @BindView(R.id.tag_grid_view)
        NoScrollGridView mTagGridView;

        HeaderVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Grid adapter over the category's tags that, past nine tags, puts a fold arrow in the last
     * cell and pads the unfolded grid to whole rows of three.
     */
    private class TagGridAdapter extends SimpleListAdapter {

        private boolean expanded = false;

        TagGridAdapter(Context context, List<Tag> items, int layoutId) {
            super(context, items, layoutId);
        }

        private boolean canExpand() {
            // More than nine tags is what makes the arrow cell appear; with nine or fewer every
            // cell is a tag.
            return realCount() > 9;
        }

        private int realCount() {
            List items = getItems();
            return items == null ? 0 : items.size();
        }

        public void convertTag(com.rallarix.robotrs20.adapter.ItemViewHolder holder, Tag item, int position) {
            // Three cell kinds: the arrow (pointing up while unfolded), a tag name, or a blank
            // padding cell whose views are INVISIBLE so it still holds its place in the grid.
            if (isExpandItem(position)) {
                holder.setImageResource(R.id.item_tag_iv,
                        expanded ? R.drawable.ic_arrow_up_pink : R.drawable.ic_arrow_down_pink);
                holder.findView(R.id.item_tag_tv).setVisibility(View.GONE);
                holder.findView(R.id.item_tag_iv).setVisibility(View.VISIBLE);
            } else if (item != null) {
                holder.setText(R.id.item_tag_tv, item.getTagName());
                holder.findView(R.id.item_tag_tv).setVisibility(View.VISIBLE);
                holder.findView(R.id.item_tag_iv).setVisibility(View.GONE);
            } else {
                holder.findView(R.id.item_tag_tv).setVisibility(View.INVISIBLE);
                holder.findView(R.id.item_tag_iv).setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void convert(com.rallarix.robotrs20.adapter.ItemViewHolder holder, Object item, int position) {
            convertTag(holder, (Tag) item, position);
        }

        boolean isExpandItem(int position) {
            // The arrow sits in the last cell, e.g. position 8 when folded; that cell covers the
            // ninth tag, which only shows once the grid is unfolded.
            return position == getCount() - 1 && canExpand();
        }

        public Tag getTagAt(int position) {
            // Positions at or past the tag count are padding or arrow cells and give null.
            if (position >= realCount()) {
                return null;
            }
            return (Tag) super.getItem(position);
        }

        void toggleExpanded() {
            // The notify makes the grid ask getCount again, which changes the cell count.
            expanded = !expanded;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            int cellCount = super.getCount();
            if (cellCount > 9) {
                if (expanded) {
                    // full rows of three for the tags plus the arrow cell
                    cellCount = cellCount / 3 + 1;
                    // E.g. 14 tags: 14 / 3 + 1 = 5 rows, 15 cells, the last being the arrow; 15
                    // tags: 6 rows, 18 cells, two blank and then the arrow.
                    cellCount *= 3;
                } else {
                    // Folded, the grid shows nine cells: eight tags and the arrow.
                    cellCount = Math.min(9, cellCount);
                }
            }
            LogUtils.a("getCount= "+cellCount);
            return cellCount;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for cells without a tag, and convert passes that null on to convertTag.
            return getTagAt(position);
        }


    }

    /**
     * Fetches the first albums of one tag in the category and appends them as a single row.
     */
    void loadAlbums(long categoryId, final String tag) {

        Map<String, String> params = new HashMap<>();
        params.put("category_id", categoryId + "");
        params.put("calc_dimension", "1");
        if (tag != null) {
            params.put("tag_name", tag);
        }
        params.put("page", "1");
        // Page 1 with count 3 matches the three slots a row has.
        params.put("count", "3");
        CommonRequest.getAlbumList(params, new IDataCallBack<AlbumList>() {

            @Override
            public void onSuccess(AlbumList albumList) {
                HimalayaListContainer container = new HimalayaListContainer();
                HimalayaListEntity tagEntity = new HimalayaListEntity();
                tagEntity.setType(0);
                // The label entity is type 0 and each album entity type 1; a null tag is labelled
                // with the R.string.jingxuan resource.
                tagEntity.setTag(tag == null ? getString(R.string.jingxuan) : tag);
                container.addEntity(tagEntity);
                for (int j = 0; j < albumList.getAlbums().size(); j++) {
                    HimalayaListEntity entity = new HimalayaListEntity();
                    entity.setType(1);
                    entity.setAlbum(albumList.getAlbums().get(j));
                    container.addEntity(entity);
                }
                // Rows are appended as replies arrive, so their order follows completion and need
                // not match the tag order.
                contentEntries.add(container);
                // The adapter already holds this same list from the getTags callback, but new rows
                // only show after a notify, so it is told on every arrival.
                contentAdapter.setEntries(contentEntries);
            }

            @Override
            public void onError(int code, String message) {
                // Nothing is added; the rows that arrived are shown already.
                LogUtils.d("精选出错" + code + "--->" + message);

            }
        });
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        progressBar = findView(root, R.id.progress_bar);
        RecyclerView listView = findView(root, R.id.list_view);
        // The adapter starts with no entries, so until tags arrive it shows only the header row.
        contentAdapter = new ContentAdapter();
        listView.setAdapter(contentAdapter);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Category id from the fragment's arguments, set in initData and read by the tap handlers and
     * the album requests.
     */
    private long categoryId;

    @Override
    protected void initData() {
        progressBar.setVisibility(View.VISIBLE);
        // The fragment must be created with arguments holding "id".
        categoryId = getArguments().getLong("id");
        Map<String, String> params = new HashMap<>();
        params.put("category_id", categoryId + "");
        params.put("type", "0");
        CommonRequest.getTags(params, new IDataCallBack<TagList>() {
            @Override
            public void onSuccess(final TagList tagList) {
                tagCount = tagList.getTagList().size();
                for (int i = 0; i < tagCount; i++) {
                    // One request per tag, all started at once; each reply adds one row.
                    loadAlbums(categoryId, tagList.getTagList().get(i).getTagName());
                }
                // Built after the album requests start; setEntries below then rebinds the header
                // so the grid gets this adapter.
                tagAdapter = new TagGridAdapter(getContext(), tagList.getTagList(),
                        R.layout.item_tag_gridview_layout);
                contentAdapter.setEntries(contentEntries);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(int code, String message) {
                // On failure the header keeps no tag adapter and no album requests are started.
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
