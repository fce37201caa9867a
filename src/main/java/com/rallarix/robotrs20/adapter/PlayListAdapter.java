/*
 * Lists media entries, each with its name and a checkbox showing whether the entry's URL is in the
 * favourites set held by urls. Tapping a checkbox asks MediaPlaylistManager to delete or add that
 * single entry as a favourite. Only a successful response changes urls and redraws the rows, so
 * the checkboxes follow the outcome of the request. Row data itself comes through
 * BaseQuickAdapter's own data methods, while setMediaList only changes which rows are checked.
 */
package com.rallarix.robotrs20.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;

import com.blankj.utilcode.util.g;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rallarix.robot.entity.MediaEntity;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.playlist.MediaPlaylistManager;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlayListAdapter extends BaseQuickAdapter<MediaEntity, BaseViewUrlHolder> {


    private final Context context;

    /**
     * setMediaList replaces the set with the URLs of its list (a null list clears it); a tap that
     * succeeds adds or removes its row's URL.
     */
    private Set<String> urls = new HashSet<>();

    /**
     * layoutId is the row layout handed to BaseQuickAdapter, and data may be null.
     */
    public PlayListAdapter(Context context, @Nullable List<MediaEntity> data, int layoutId) {
        super(layoutId, data);
        this.context = context;
    }

    @Override
    public void convert(BaseViewUrlHolder helper, MediaEntity item) {
        bindItem(helper, item);
    }

    private void updateUrls(List<MediaEntity> medias, boolean notify) {
        // Duplicate URLs in the list collapse into one entry. With notify false, the set changes
        // without the rows being redrawn.
        urls.clear();
        if (medias != null) {
            for (MediaEntity m : medias) {
                urls.add(m.getUrl());
            }
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }


    public void bindItem(BaseViewUrlHolder holder, final MediaEntity media) {
        holder.setText(R.id.name_tv, media.getName());
        final CheckBox checkBox = holder.getView(R.id.check_box);
        // Tags the checkbox with the row's adapter position at bind time.
        checkBox.setTag(Integer.valueOf(holder.getAdapterPosition()));
        // The click handler picks remove or add from this bind-time value, not from the checkbox
        // after the tap. A successful remove or add updates urls and rebinds the rows.
        final boolean checked = isUrlChecked(media.getUrl());
        checkBox.setChecked(checked);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<MediaEntity> mediaEntityList = new ArrayList<>();
                // The request carries a new MediaEntity holding only this row's name and URL.
                mediaEntityList.add(new MediaEntity(media.getName(), media.getUrl()));
                if (checked) {
                    MediaPlaylistManager.deleteFavourite(mediaEntityList,new RequestCallback() {
                        @Override
                        public void onResponse(Object response) {
                            urls.remove(media.getUrl());
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            // On failure, urls and the rows are left unchanged, and the
                            // delete_fail string is passed to g.a.
                            g.a(mContext.getString(R.string.delete_fail));
                        }
                    });
                } else {
                    MediaPlaylistManager.updateFavouriteList(mediaEntityList, new RequestCallback() {
                        @Override
                        public void onResponse(Object response) {
                            urls.add(media.getUrl());
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            // On failure, urls and the rows are left unchanged, and the add_fail
                            // string is passed to g.a.
                            g.a(mContext.getString(R.string.add_fail));
                        }
                    });
                }
            }
        });
    }

    /**
     * Both overrides only delegate to BaseQuickAdapter.
     */
    @Override
    public void addData(@NonNull Collection<? extends MediaEntity> newData) {
        super.addData(newData);
    }

    @Override
    public void setNewData(@Nullable List<MediaEntity> data) {
        super.setNewData(data);
    }

    public void setMediaList(List<MediaEntity> medias) {
        updateUrls(medias, true);
    }

    /**
     * Exact string match against the set, so a URL that came from neither setMediaList nor a
     * successful tap shows unchecked.
     */
    public boolean isUrlChecked(String url) {
        return urls.contains(url);
    }

}
