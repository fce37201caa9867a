/*
 * Hosts one content fragment picked by the ContentType in the launch extras, above a playback bar
 * with a play/pause button, a playlist button, a title and a spinning icon. The static start
 * methods build the extras; initViews reads them, sets up the app bar and commits the fragment,
 * tagging the search and album-content fragments with the type name so the find helpers can fetch
 * them later. The menu button turns the fragment's items into MediaEntity objects and offers
 * device play, playlist append or favouriting through MediaPlaylistManager. Play state is pulled
 * on resume and pushed by MediaStateHolder events; callbacks held in fields are unregistered in
 * onDestroy.
 */
package com.rallarix.robotrs20.content;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.blankj.utilcode.util.g;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.AlbumContentEntity;
import com.rallarix.robot.entity.AlbumEntity;
import com.rallarix.robot.entity.AlbumListQueryType;
import com.rallarix.robot.entity.MediaEntity;
import com.rallarix.robot.entity.MediaState;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.activity.BaseBarActivity;
import com.rallarix.robotrs20.activity.PlayListActivity;
import com.rallarix.robotrs20.config.ContentRouter;
import com.rallarix.robotrs20.constant.ContentType;
import com.rallarix.robotrs20.event.MediaStateHolder;
import com.rallarix.robotrs20.fragment.BaseFragment;
import com.rallarix.robotrs20.fragment.CustomAlbumContentFragment;
import com.rallarix.robotrs20.fragment.SearchMoreFragment;
import com.rallarix.robotrs20.playlist.MediaPlaylistManager;
import com.rallarix.robotrs20.utils.ActivityNavigator;
import com.rallarix.robotrs20.utils.MusicPlayer;
import com.rallarix.robotrs20.view.ListChooseDialog;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContentActivity extends BaseBarActivity implements View.OnClickListener {

    private ImageView playButton, musicIcon;
    private AppCompatTextView musicTitle;
    /**
     * Read once from the extras in initViews; onMoreClick, collectMediaEntities and the favourite
     * response all switch on it.
     */
    private ContentType contentType;
    /**
     * Rebuilt from the current fragment each time the menu is opened; the action dialog and
     * addAllToFavorite both read it.
     */
    private List<MediaEntity> mediaEntities;
    /**
     * Replaced with a new animator on every switch to playing, and cancelled when playback stops.
     */
    private ObjectAnimator iconAnimator;
    /**
     * Held so that onDestroy can unregister them from SDKHelper; each field keeps only the
     * callback from its most recent request.
     */
    private RequestCallback favoriteCallback, deviceCallback, playCallback;

    /**
     * Last known state, from onResume or from the event bus; only its name is shown.
     */
    private MediaState mediaState;

    /**
     * Opens the screen for one custom album; the entity travels as a Serializable extra and
     * initViews reads it back under the same key.
     */
    public static void startAlbumContent(Context context, AlbumEntity entity) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_album_entity", entity);
        bundle.putSerializable("content_type", ContentType.CUSTOM_ALBUM_CONTENT);
        Intent intent = new Intent(context, ContentActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Opens a custom category screen; initViews passes this bundle, with its title and id, to
     * ContentRouter.route.
     */
    public static void startCategory(Context context, String title, int id) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("content_type", ContentType.CUSTOM_ALBUM_CATEGORY);
        bundle.putString("key_name", title);
        bundle.putInt("key_id", id);
        Intent intent = new Intent(context, ContentActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Opens a custom album list; every extra, including the query type and the isRecommend flag,
     * reaches ContentRouter through the bundle.
     */
    public static void startAlbumList(Context context, String title, int classifyId, int subClassifyId, AlbumListQueryType queryType, boolean isRecommend) {
        Bundle bundle = new Bundle();
        bundle.putString("key_name", title);
        bundle.putInt("key_id", classifyId);
        bundle.putInt("key_sub_id", subClassifyId);
        bundle.putSerializable("key_album_list_query_type", queryType);
        bundle.putSerializable("content_type", ContentType.CUSTOM_ALBUM_LIST);
        bundle.putBoolean("isRecommend", isRecommend);
        Intent intent = new Intent(context, ContentActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Shorthand for startAlbumList with sub-classify id 0, query type BY_TYPE and isRecommend
     * false.
     */
    public static void startAlbumListByType(Context context, String title, int classifyId) {
        startAlbumList(context,title,classifyId,0, AlbumListQueryType.BY_TYPE,false);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_content;
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    /**
     * Swaps the play/pause drawable, starts or stops the icon rotation, and hides the title while
     * not playing, so a title set while paused stays hidden until playback starts.
     */
    public void updatePlayState(final boolean isPlaying) {
        playButton.setImageResource(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play);
        setIconRotating(isPlaying);
        musicTitle.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    public void setMusicTitle(String title) {
        musicTitle.setText(title);
    }

    @Override
    protected void initViews() {
        super.initViews();
        playButton = findView(R.id.play_btn);
        ImageView listButton = findView(R.id.list_btn);
        musicTitle = findView(R.id.music_title);
        musicIcon = findViewById(R.id.music_ic);

        playButton.setOnClickListener(this);
        listButton.setOnClickListener(this);

        // All the launchers shown here put content_type; if it were missing, switching on the null
        // enum would throw a NullPointerException.
        Bundle bundle = getIntent().getExtras();
        contentType = (ContentType) bundle.getSerializable("content_type");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        BaseFragment baseFragment;
        // Each case sets the app bar buttons and swaps its fragment into
        // content_fragment_container. The tags given to the search and album-content fragments are
        // what the find helpers look up later.
        switch (contentType) {
            case HIMALAYA:
                // 喜马拉雅_主页
                appBar.setTitleText(getString(R.string.ximalaya_resource));
                appBar.setMenuBtnVisible(View.GONE);
                appBar.setControlBtnText(getString(R.string.search));
                // No tag is given and the menu button is hidden, which fits collectMediaEntities
                // having no case for this type; onMoreClick's HIMALAYA case opens the Himalaya
                // search.
                transaction.replace(R.id.content_fragment_container, new MainHimalayaFragment());
                break;
            case HIMALAYA_ALBUM_SEARCH:
                // 搜索
                appBar.setTitleText(getString(R.string.search));
                appBar.setControlBtnVisible(View.GONE);
                appBar.setMenuBtnVisible(View.VISIBLE);
                baseFragment = new HimalayaSearchFragment();
                transaction.replace(R.id.content_fragment_container, baseFragment, "HIMALAYA_ALBUM_SEARCH");
                break;
            case HIMALAYA_ALBUM_LIST:
                // 专辑列表
                String tagName = bundle.getString("tag_name");
                appBar.setTitleText(tagName);
                appBar.setControlBtnVisible(View.GONE);
                appBar.setMenuBtnVisible(View.GONE);
                HimalayaAlbumListFragment albumListFragment = new HimalayaAlbumListFragment();
                albumListFragment.setArguments(bundle);
                transaction.replace(R.id.content_fragment_container, albumListFragment);
                break;
            case HIMALAYA_ALBUM_CONTENT:
                // 专辑内容
                appBar.setTitleText(getString(R.string.album_list));
                appBar.setControlBtnVisible(View.GONE);
                appBar.setMenuBtnVisible(View.VISIBLE);
                HimalayaAlbumContentFragment albumContentFragment = new HimalayaAlbumContentFragment();
                albumContentFragment.setArguments(bundle);
                transaction.replace(R.id.content_fragment_container, albumContentFragment, "HIMALAYA_ALBUM_CONTENT");
                break;
            case CUSTOM_ALBUM_CATEGORY:
            case CUSTOM_ALBUM_LIST:
                // Both custom browse types leave the title, buttons and fragment choice to
                // ContentRouter, which receives this transaction; the transaction is committed
                // after the switch.
                ContentRouter.route(contentType, this, bundle, appBar, transaction);
                break;
            case CUSTOM_ALBUM_CONTENT:
                // 专辑内容
                AlbumEntity albumEntity = (AlbumEntity) bundle.getSerializable("key_album_entity");
                assert albumEntity != null;
                appBar.setTitleText(albumEntity.getAlbumName());
                appBar.setControlBtnVisible(View.GONE);
                appBar.setMenuBtnVisible(View.VISIBLE);
                baseFragment = CustomAlbumContentFragment.newInstance(albumEntity);
                transaction.replace(R.id.content_fragment_container, baseFragment, "CUSTOM_ALBUM_CONTENT");
                break;
            case CUSTOM_ALBUM_SEARCH:
                // 搜索
                appBar.setTitleText(getString(R.string.search));
                appBar.setControlBtnVisible(View.GONE);
                appBar.setMenuBtnVisible(View.VISIBLE);
                baseFragment = new SearchMoreFragment();
                transaction.replace(R.id.content_fragment_container, baseFragment, "CUSTOM_ALBUM_SEARCH");
                break;
        }
        // One commit covers whichever replace the chosen case made.
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_btn:
                // With an empty playlist the button does nothing, so no command is sent and
                // playCallback stays as it was.
                if (!MediaPlaylistManager.hasMedia())
                    return;
                // the operation code depends on the current play state
                playCallback = MediaPlaylistManager.sendControlCommand(this, MediaPlaylistManager.isPlaying ? 2 : 1);
                break;
            case R.id.list_btn:
                // Opens the playlist screen, passing the no_finish flag to ActivityNavigator.
                ActivityNavigator.startActivityWithFinishFlag(this, PlayListActivity.class, "no_finish");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the MusicPlayer singleton and unregisters the three held callbacks from SDKHelper
        // when the screen is destroyed.
        super.onDestroy();
        MusicPlayer.getInstance().stop();
        SDKHelper.getInstance().unregisterCallback(favoriteCallback);
        SDKHelper.getInstance().unregisterCallback(deviceCallback);
        SDKHelper.getInstance().unregisterCallback(playCallback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaStateChangeEvent(MediaStateHolder holder) {
        mediaState = holder.mediaState;
        if(mediaState != null) {
            setMusicTitle(mediaState.getMusicOrVideoname());
            updatePlayState(MediaPlaylistManager.isPlaying);
        }
    }


    @Override
    public void onMenuClick(View view) {
        collectMediaEntities();
        showActionMenu();
    }

    @Override
    public void onMoreClick(View view) {
        // Only the two top-level types react. Each opens a new ContentActivity with the matching
        // search type and passes no_finish to ActivityNavigator.
        switch (contentType) {
            case HIMALAYA:
                // 首页
                Bundle bundle = new Bundle();
                bundle.putSerializable("content_type", ContentType.HIMALAYA_ALBUM_SEARCH);
                ActivityNavigator.startActivityWithOptionalFinish(this, ContentActivity.class, "no_finish", bundle);
                break;
            case CUSTOM_ALBUM_CATEGORY:
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("content_type", ContentType.CUSTOM_ALBUM_SEARCH);
                ActivityNavigator.startActivityWithOptionalFinish(this, ContentActivity.class, "no_finish", bundle2);
                break;
        }
    }

    /**
     * Starts from a new list on every call. Types without a case (HIMALAYA, HIMALAYA_ALBUM_LIST
     * and the custom category and list types) leave it empty, and showActionMenu then reports no
     * content. Himalaya tracks contribute their title and getPlayUrl64. Custom entries contribute
     * their content name and URL. For example, an album fragment with 3 items gives 3 MediaEntity
     * objects in the same order.
     */
    private void collectMediaEntities() {
        mediaEntities = new ArrayList<>();
        switch (contentType) {
            case HIMALAYA_ALBUM_SEARCH:
                for (Track track : findHimalayaSearchFragment().getTracks()) {
                    mediaEntities.add(new MediaEntity(track.getTrackTitle(), track.getPlayUrl64()));
                }
                break;
            case HIMALAYA_ALBUM_CONTENT:
                for (Track track : findHimalayaAlbumFragment().getTrackList()) {
                    mediaEntities.add(new MediaEntity(track.getTrackTitle(), track.getPlayUrl64()));
                }
                break;
            case CUSTOM_ALBUM_CONTENT:
                for (AlbumContentEntity entity : findCustomAlbumFragment().getContents()) {
                    mediaEntities.add(new MediaEntity(entity.getContentName(), entity.getContentUrl()));
                }
                break;
            case CUSTOM_ALBUM_SEARCH:
                for (AlbumContentEntity entity : findSearchMoreFragment().getAlbumList()) {
                    mediaEntities.add(new MediaEntity(entity.getContentName(), entity.getContentUrl()));
                }
                break;
        }
    }

    /**
     * Finds the fragment by the tag set in initViews; the cast relies on the tag having been
     * committed with that fragment type.
     */
    private SearchMoreFragment findSearchMoreFragment() {
        return (SearchMoreFragment) getSupportFragmentManager().findFragmentByTag("CUSTOM_ALBUM_SEARCH");
    }

    /**
     * Tag CUSTOM_ALBUM_CONTENT, set only in the CUSTOM_ALBUM_CONTENT case of initViews.
     */
    private CustomAlbumContentFragment findCustomAlbumFragment() {
        return (CustomAlbumContentFragment) getSupportFragmentManager().findFragmentByTag("CUSTOM_ALBUM_CONTENT");
    }

    /**
     * Tag HIMALAYA_ALBUM_CONTENT, set only in the HIMALAYA_ALBUM_CONTENT case.
     */
    private HimalayaAlbumContentFragment findHimalayaAlbumFragment() {
        return (HimalayaAlbumContentFragment) getSupportFragmentManager().findFragmentByTag("HIMALAYA_ALBUM_CONTENT");
    }

    /**
     * Tag HIMALAYA_ALBUM_SEARCH, set only in the HIMALAYA_ALBUM_SEARCH case.
     */
    private HimalayaSearchFragment findHimalayaSearchFragment() {
        return (HimalayaSearchFragment) getSupportFragmentManager().findFragmentByTag("HIMALAYA_ALBUM_SEARCH");
    }

    private void showActionMenu() {
        // A null or empty list stops here after the no-content string is handed to g.a, so the
        // dialog never opens with nothing to act on.
        if(mediaEntities == null || mediaEntities.size() == 0) {
            g.a(getString(R.string.search_no_content));
            return;
        }

        String[] actionNames = new String[]{getString(R.string.all_device_play),
                getString(R.string.all_add_to_list),
                getString(R.string.all_store)};
        // The three labels are built in the order device play, add to list, store. The listener
        // switches on code, not on position.
        ListChooseDialog dialog = new ListChooseDialog(this, actionNames, 1, new ListChooseDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position, int code, String name) {
                switch (code) {
                    case 0:
                        // addAllToMediaList must run first: it returns the position of the album's
                        // first track, where sendPlayList starts MediaPlaylistManager.mediaList.
                        int startIndex = MediaPlaylistManager.addAllToMediaList(mediaEntities);
                        deviceCallback = MediaPlaylistManager.sendPlayList(MediaPlaylistManager.mediaList,startIndex);
                        break;
                    case 1:
                        // Same ordering rule: mediaList is appended to (entries already there are
                        // kept once) before it is sent along with the current play index.
                        MediaPlaylistManager.addAllToMediaList(mediaEntities);
                        MediaPlaylistManager.sendPlayList(MediaPlaylistManager.mediaList,MediaPlaylistManager.getCurrentIndex(),false);
                        break;
                    case 2:
                        // Unlike the two cases above, this goes through the favourites request and
                        // its callback rather than mediaList.
                        addAllToFavorite();
                        break;
                }
            }
        });
        dialog.show();
    }

    private void addAllToFavorite() {

        // A separate copy captured by the callback, so a later collectMediaEntities that reassigns
        // mediaEntities does not change what the response hands to the fragment.
        final List<MediaEntity> favourites = new ArrayList<>();

        for(MediaEntity entity : mediaEntities) {
            favourites.add(entity);
        }

        // Kept in a field so that onDestroy can unregister it. On failure only the failure string
        // reaches g.a. On success the matching fragment gets the same favourites list, and then
        // the success string is shown.
        favoriteCallback = new RequestCallback() {
            @Override
            public void onFail(int statusCode, String errMsg) {
                g.a(R.string.add_to_favorite_fail);
            }

            @Override
            public void onResponse(Object response) {
                // contentType and the fragment are both read when the response arrives; the
                // fragment is looked up again by its tag at that moment.
                switch (contentType) {
                    case HIMALAYA_ALBUM_SEARCH:
                        findHimalayaSearchFragment().setFavourites(favourites);
                        break;
                    case CUSTOM_ALBUM_SEARCH:
                        findSearchMoreFragment().addMedia(favourites);
                        break;
                    case HIMALAYA_ALBUM_CONTENT:
                        findHimalayaAlbumFragment().addMediaList(favourites);
                        break;
                    case CUSTOM_ALBUM_CONTENT:
                        findCustomAlbumFragment().showMediaList(favourites);
                        break;
                }
                g.a(getResources().getString(R.string.add_to_favorite_list_success));
            }
        };
        MediaPlaylistManager.updateFavouriteList(favourites,favoriteCallback);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resyncs the bar from MediaPlaylistManager every time the screen returns, without waiting
        // for an event. The play state always updates; the title is set only when a state exists.
        mediaState = MediaPlaylistManager.getMediaState();
        updatePlayState(MediaPlaylistManager.isPlaying);
        if(mediaState != null) {
            setMusicTitle(mediaState.getMusicOrVideoname());
        }
    }

    private void setIconRotating(boolean isPlaying) {
        // The animation starts from the icon's current angle, so restarting doesn't jump. For
        // example, at 90 degrees it turns from 90 to 450 over 5000 ms, linearly, and repeats
        // without end.
        float curRotation = musicIcon.getRotation();
        if (isPlaying) {
            // A running animator is cancelled first, so two animators never drive the same view.
            if (iconAnimator != null && iconAnimator.isRunning()) {
                iconAnimator.cancel();
            }
            iconAnimator = ObjectAnimator.ofFloat(musicIcon, "rotation", curRotation, curRotation + 360);
            iconAnimator.setDuration(5000);
            iconAnimator.setInterpolator(new LinearInterpolator());
            iconAnimator.setRepeatCount(ValueAnimator.INFINITE);
            iconAnimator.start();
        } else {
            if (iconAnimator != null) {
                iconAnimator.cancel();
            }
            // When stopped, the icon snaps back to upright instead of staying at whatever angle
            // the cancel left it.
            musicIcon.setRotation(0);
        }
    }
}
