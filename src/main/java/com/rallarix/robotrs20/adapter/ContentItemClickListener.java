/*
 * Handles a tap on a track row or an album-content row by turning the tapped item into a
 * MediaEntity and offering a dialog of playback and playlist actions. The trackMode flag, fixed at
 * construction, decides whether the adapter is read as a TrackAdapter of Track items or as an
 * AlbumAdapter of AlbumContentEntity items; a mismatch throws ClassCastException. The chosen
 * action works on the shared MediaPlaylistManager list or on the MusicPlayer singleton. Tapping
 * the row whose URL is already playing locally only stops playback.
 */
package com.rallarix.robotrs20.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.blankj.utilcode.util.g;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.rallarix.robot.entity.AlbumContentEntity;
import com.rallarix.robot.entity.MediaEntity;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.playlist.MediaPlaylistManager;
import com.rallarix.robotrs20.utils.MusicPlayer;
import com.rallarix.robotrs20.view.ListChooseDialog;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class ContentItemClickListener implements BaseQuickAdapter.OnItemClickListener {

    private final Activity activity;
    private final boolean trackMode;
    private final String defaultCoverUrl;
    /**
     * Set on every click and read later by the dialog callback, so the chosen action always
     * applies to the most recently tapped item.
     */
    private MediaEntity currentEntity;

    public ContentItemClickListener(Activity activity, boolean trackMode, String defaultCoverUrl) {
        this.activity = activity;
        this.trackMode = trackMode;
        this.defaultCoverUrl = defaultCoverUrl;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, final View view, int position) {
        boolean collected;
        if (trackMode) {
            TrackAdapter trackAdapter = (TrackAdapter) adapter;
            Track track = (Track) adapter.getData().get(position);
            currentEntity = new MediaEntity(track.getTrackTitle(), track.getPlayUrl64(), track.getCoverUrlMiddle());
            collected = trackAdapter.isUrlSelected(currentEntity.getUrl());
        } else {
            AlbumAdapter albumAdapter = (AlbumAdapter) adapter;
            AlbumContentEntity content = (AlbumContentEntity) adapter.getData().get(position);
            // Album content gives no cover here, so the cover URL passed to the constructor is
            // used instead.
            currentEntity = new MediaEntity(content.getContentName(), content.getContentUrl(), defaultCoverUrl);
            collected = albumAdapter.isSelectedUrl(currentEntity.getUrl());
        }
        String[] items;
        // An item that is already collected gets three options; otherwise a fourth favourite
        // option is appended. The switch indexes below therefore stay the same in both cases, and
        // index 3 can only be chosen when the item is not yet collected.
        if (collected) {
            items = new String[]{
                    activity.getString(R.string.device_play), activity.getString(R.string.try_listen), activity.getString(R.string.add_list),
            };
        } else {
            items = new String[]{
                    activity.getString(R.string.device_play), activity.getString(R.string.try_listen), activity.getString(R.string.add_list), activity.getString(R.string.store_music),
            };
        }
        String currentUrl = MusicPlayer.getInstance().getCurrentUrl();
        // This check runs before the dialog. If the local player is on this exact URL, the tap
        // acts as a stop and no dialog appears; a null current URL skips the check.
        if (currentUrl != null && currentUrl.equals(currentEntity.getUrl())) {
            MusicPlayer.getInstance().stop();
            return;
        }
        new ListChooseDialog(activity, items, 1, new ListChooseDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int id, int index, String which) {
                switch (index) {
                    case 0:
                        MusicPlayer.getInstance().stop();
                        // Local preview is stopped first, then the entity is added and the whole
                        // list is sent starting at the index that addToMediaList returned.
                        int targetIndex = MediaPlaylistManager.addToMediaList(currentEntity);
                        MediaPlaylistManager.sendPlayList(MediaPlaylistManager.mediaList, targetIndex);
                        break;
                    case 1:
                        MusicPlayer.getInstance().play(activity, currentEntity.getUrl());
                        break;
                    case 2:
                        MediaPlaylistManager.addToMediaList(currentEntity);
                        // Adds the entity but resends the list at the current index, passing false
                        // as the extra argument, so the position is not moved to the new entry.
                        MediaPlaylistManager.sendPlayList(MediaPlaylistManager.mediaList, MediaPlaylistManager.getCurrentIndex(), false);
                        break;
                    case 3:
                        MediaPlaylistManager.updateFavourite(currentEntity, new RequestCallback() {
                            @Override
                            public void onResponse(Object response) {
                                // On success the row's check box is ticked directly through the
                                // clicked view, without rebinding the adapter.
                                g.a(activity.getString(R.string.add_to_favorite_list_success));
                                ((CheckBox)view.findViewById(R.id.check_box)).setChecked(true);
                            }

                            @Override
                            public void onFail(int errCode, String errContent) {
                                g.a(activity.getString(R.string.add_to_favorite_fail));
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }
}
