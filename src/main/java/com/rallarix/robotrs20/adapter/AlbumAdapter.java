/*
 * Binds album content rows: a title, a shared cover image, a favourite checkbox and a now-playing
 * icon. Favourite state lives in selectedUrls, a set of content URLs. Each bind sets the checkbox
 * from that set, and a tap asks MediaPlaylistManager to add or delete the one item. The set
 * changes only when that call succeeds. resetSelectedMedia, addSelectedMedia and setPlayingUrl
 * change shared state and redraw every row.
 */
package com.rallarix.robotrs20.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rallarix.robot.entity.AlbumContentEntity;
import com.rallarix.robot.entity.MediaEntity;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.loader.GlideUtils;
import com.rallarix.robotrs20.playlist.MediaPlaylistManager;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlbumAdapter extends BaseQuickAdapter<AlbumContentEntity, BaseViewUrlHolder> {

    private final Context context;
    private List<Boolean> checkedStates = new ArrayList<>();
    /**
     * Content URLs marked as favourite. This set, not the checkbox, is the source of each row's
     * checked state.
     */
    private Set<String> selectedUrls = new HashSet<>();
    /**
     * Compared with each row's content URL. The one matching row shows the playing icon.
     */
    private String playingUrl;
    /**
     * One image for every row. When it is null or empty, each row shows the built-in default
     * picture.
     */
    private String imageUrl;

    public AlbumAdapter(Context context, List<AlbumContentEntity> albumContentEntities, int layoutResId) {
        super(layoutResId, albumContentEntities);
        this.context = context;
    }

    @Override
    public void convert(BaseViewUrlHolder helper, AlbumContentEntity item) {
        bindAlbumContent(helper, item);
    }

    //更新已选中的标志
    private void updateSelectedUrls(List<MediaEntity> medias, boolean notifyItemChanged) {
        // The list replaces the selection, so {a} updated with [b] gives {b}; a null list clears
        // it.
        selectedUrls.clear();
        if (medias != null) {
            for (MediaEntity media : medias) {
                selectedUrls.add(media.getUrl());
            }
        }

        if (notifyItemChanged) {
            notifyDataSetChanged();
        }
    }

    /**
     * Rows are recycled, so each bind must reset the text, the image, the checkbox state and its
     * listener, and the icon visibility.
     */
    public void bindAlbumContent(BaseViewUrlHolder holder, final AlbumContentEntity albumContentEntity) {
        LogUtils.a(albumContentEntity.toString());

        holder.setText(R.id.item_title_tv, albumContentEntity.getContentName());
        if (!TextUtils.isEmpty(imageUrl)) {
            GlideUtils.display(context, imageUrl, (ImageView) holder.getView(R.id.item_iv), true, context.getResources().getDimension(R.dimen.image_corner_radius));
        } else {
            holder.setImageResource(R.id.item_iv, R.drawable.erge);
        }

        final CheckBox checkBox = (CheckBox) holder.getView(R.id.check_box);
        // The tag is the position within the data list, excluding headers.
        checkBox.setTag(holder.getAdapterPosition() - getHeaderLayoutCount());
        checkBox.setChecked(isSelected(albumContentEntity));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the set rather than checkBox.isChecked(), because the click has already
                // flipped the box visually. "Not selected" therefore means add.
                boolean checked = isSelected(albumContentEntity);
                List<MediaEntity> mediaList = new ArrayList<>();
                mediaList.add(new MediaEntity(albumContentEntity.getContentName(), albumContentEntity.getContentUrl()));
                if (!checked) {
                    MediaPlaylistManager.updateFavouriteList(mediaList, new RequestCallback() {
                        @Override
                        public void onResponse(Object o) {
                            // No redraw on success, since the box already shows the new state. On
                            // failure the set is unchanged, so the next bind restores the old
                            // state.
                            addSelected(albumContentEntity);
                            ToastUtils.a(mContext.getString(R.string.add_to_favorite_list_success));
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                            ToastUtils.a(mContext.getString(R.string.add_fail));
                        }
                    });
                } else {
                    MediaPlaylistManager.deleteFavourite(mediaList, new RequestCallback() {
                        @Override
                        public void onResponse(Object o) {
                            removeSelected(albumContentEntity);
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                            ToastUtils.a(mContext.getString(R.string.delete_fail));
                        }
                    });
                }
            }
        });

        ImageView playingIv = (ImageView) holder.getView(R.id.playing_iv);
        // getContentUrl() must not be null, or equals() throws here.
        playingIv.setVisibility(albumContentEntity.getContentUrl().equals(playingUrl) ? View.VISIBLE : View.GONE);
    }

    private boolean isSelected(AlbumContentEntity albumContentEntity) {
        return isSelectedUrl(albumContentEntity.getContentUrl());
    }

    private void addSelected(AlbumContentEntity albumContentEntity) {
        selectedUrls.add(albumContentEntity.getContentUrl());
    }

    private void removeSelected(AlbumContentEntity albumContentEntity) {
        selectedUrls.remove(albumContentEntity.getContentUrl());
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void resetSelectedMedia(List<MediaEntity> medias) {
        updateSelectedUrls(medias, true);
    }

    public void addSelectedMedia(List<MediaEntity> medias) {
        // Unlike resetSelectedMedia, this adds to the current selection without clearing it. A
        // null list throws.
        for (MediaEntity media : medias) {
            selectedUrls.add(media.getUrl());
        }
        notifyDataSetChanged();
    }

    public boolean isSelectedUrl(String url) {
        return selectedUrls.contains(url);
    }

    /**
     * Records, for each new item, whether its URL is already selected, before the base adapter
     * appends it. The casts assume a List of AlbumContentEntity.
     */
    @Override
    public void addData(@NonNull Collection newData) {
        List content = (List) newData;
        for (int i = 0; i < newData.size(); i++) {
            if (selectedUrls != null && selectedUrls.contains(((AlbumContentEntity) content.get(i)).getContentUrl())) {
                checkedStates.add(true);
            } else {
                checkedStates.add(false);
            }

        }
        super.addData(newData);
    }

    public void setPlayingUrl(String playingUrl) {
        this.playingUrl = playingUrl;
        notifyDataSetChanged();
    }
}
