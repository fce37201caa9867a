/*
 * Shows tracks in a quick-adapter list with title, duration, cover and a check box that marks
 * whether the track's getPlayUrl64 URL is in the favourite set. setEntities replaces that set and
 * addEntities extends it, each redrawing all rows. Check box taps ask MediaPlaylistManager to add
 * or delete the favourite, and the set changes only after the request succeeds.
 * ContentItemClickListener reads the same set through isUrlSelected.
 */
package com.rallarix.robotrs20.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.blankj.utilcode.util.g;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.rallarix.robot.entity.MediaEntity;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.playlist.MediaPlaylistManager;
import com.rallarix.robotrs20.utils.BitmapEncoder;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TrackAdapter extends BaseQuickAdapter<Track, BaseViewUrlHolder> {
    /**
     * Membership is by URL string, so two tracks with the same URL share one check state.
     */
    private Set<String> selectedUrls = new HashSet<>();

    public TrackAdapter(Context context, List<Track> list) {
        super(R.layout.item_himalaya_album_content_layout, list);
    }

    /**
     * A null list just clears the set. With notify false, rows keep their old check state until
     * the next rebind.
     */
    private void resetUrls(List<MediaEntity> entities, boolean notify) {
        selectedUrls.clear();
        if (entities != null) {
            for (MediaEntity entity : entities) {
                selectedUrls.add(entity.getUrl());
            }
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    private boolean isTrackSelected(Track track) {
        return isUrlSelected(track.getPlayUrl64());
    }

    private void selectTrack(Track track) {
        selectedUrls.add(track.getPlayUrl64());
    }

    private void deselectTrack(Track track) {
        selectedUrls.remove(track.getPlayUrl64());
    }

    protected void bindTrack(final BaseViewUrlHolder holder, final Track track) {
        holder.setText(R.id.item_title_tv, track.getTrackTitle());
        // getDuration is multiplied by 1000 before formatting, so it is treated as seconds; for
        // example, 125 is passed on as 125000.
        holder.setText(R.id.item_describe_tv, BitmapEncoder.formatDuration(track.getDuration() * 1000, "mm:ss"));
        holder.loadImage(mContext, R.id.item_iv, track.getCoverUrlMiddle());
        final CheckBox checkBox = holder.getView(R.id.check_box);
        checkBox.setTag(track);
        // Check state comes from the set at bind time, because recycled rows reuse the same check
        // box.
        checkBox.setChecked(isTrackSelected(track));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Membership is read at tap time, not at bind time, to choose between add and
                // delete.
                boolean selected = isTrackSelected(track);
                List<MediaEntity> list = new ArrayList<>();
                // The entity sent carries only a title and a URL, with no cover.
                list.add(new MediaEntity(track.getTrackTitle(), track.getPlayUrl64()));
                if (!selected) {
                    MediaPlaylistManager.updateFavouriteList(list, new RequestCallback() {
                        @Override
                        public void onResponse(Object response) {
                            // Only the set is updated; no rebind follows, so the box keeps the
                            // state the click left it in.
                            selectTrack(track);
                        }

                        @Override
                        public void onFail(int errCode, String errContent) {
                            g.a(mContext.getString(R.string.add_fail));
                        }
                    });
                } else {
                    MediaPlaylistManager.deleteFavourite(list, new RequestCallback() {
                        @Override
                        public void onResponse(Object response) {
                            deselectTrack(track);
                        }

                        @Override
                        public void onFail(int errCode, String errContent) {
                            g.a(mContext.getString(R.string.delete_fail));
                        }
                    });
                }
            }
        });
    }

    public void setEntities(List<MediaEntity> entities) {
        resetUrls(entities, true);
    }

    boolean isUrlSelected(String url) {
        return selectedUrls.contains(url);
    }

    @Override
    public void addData(@NonNull Collection newData) {
        super.addData(newData);
    }

    public void addEntities(List<MediaEntity> entities) {
        // Unlike setEntities, URLs already in the set are kept; a null list throws
        // NullPointerException.
        for (MediaEntity entity : entities) {
            selectedUrls.add(entity.getUrl());
        }
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewUrlHolder helper, Track item) {
        bindTrack(helper, item);
    }
}
