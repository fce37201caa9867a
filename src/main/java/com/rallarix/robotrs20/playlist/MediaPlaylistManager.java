/*
 * Keeps the playback state shared by the whole app in static fields: the media list, the play
 * mode, whether something is playing and the last MediaState reported by the robot.
 * updatePlayState turns each state code into isPlaying and playMode, and getPlayMode and
 * getCurrentIndex read back from the stored state. Entries reach mediaList through the add methods
 * and through the playlist fetched by queryRobotPlayList. reset empties the lists and restores
 * defaults when control ends. The remaining methods wrap SDKHelper requests for playback commands,
 * favourites, playlist upload and state queries, some of them returning the RequestCallback they
 * send.
 */
package com.rallarix.robotrs20.playlist;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.g;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.MediaEntity;
import com.rallarix.robot.entity.MediaState;
import com.rallarix.robot.entity.PlayListData;
import com.rallarix.robot.entity.PlayListResp;
import com.rallarix.robot.entity.Robot;
import com.rallarix.robot.entity.RobotContent;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robotrs20.AppActivities;
import com.rallarix.robotrs20.event.MediaStateHolder;
import com.rallarix.robotrs20.utils.ActivityStack;
import com.rallarix.robotrs20.utils.ValidateUtils;
import com.rallarix.robotrs20.y20cpro_edu.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MediaPlaylistManager {

    /**
     * Emptied by reset; nothing else in this class fills it.
     */
    public static List<MediaEntity> playList = new ArrayList<>();

    /**
     * The list that the playing index refers to. getCurrentIndex searches it by name, and the add
     * methods skip entries that are already present by equals.
     */
    public static List<MediaEntity> mediaList = new ArrayList<>();

    /**
     * Starts at 1, the same value as MODE_LOOP.
     */
    public static int playMode = 1;

    /**
     * Derived from the state code in updatePlayState and cleared by reset.
     */
    public static boolean isPlaying = false;

    /**
     * Cleared by RobotStateService when it stops.
     */
    public static boolean serviceRunning = false;

    /**
     * The mode values double as indexes into playModeIcons and playModeTitles, so 0, 1 and 2 must
     * match the order of those arrays.
     */
    public static int MODE_SINGLE = 0;
    public static int MODE_LOOP = 1;
    public static int MODE_RANDOM = 2;

    public static int[] playModeIcons = new int[]{
            R.drawable.ic_play_single_loop,
            R.drawable.ic_play_loop, R.drawable.ic_play_random};

    public static int[] playModeTitles = new int[]{
            R.string.single_play, R.string.loop_play,
            R.string.random_play};

    /**
     * Last MediaState from the robot. It is null until updatePlayState runs and becomes null again
     * after reset.
     */
    private static MediaState currentState;

    /**
     * Returns the position of mediaEntity, appending it when no equal entry exists. With [A, B],
     * adding B returns 1, and adding C appends it and returns 2.
     */
    public static synchronized int addToMediaList(MediaEntity mediaEntity) {
        int index = 0;
        if (!mediaList.contains(mediaEntity)) {
            mediaList.add(mediaEntity);
            index = mediaList.size() - 1;
        } else {
            for (int i = 0; i < mediaList.size(); i++) {
                if (mediaList.get(i).equals(mediaEntity)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Stores new copies holding only name and url, not the caller's objects. Entries already
     * present by equals are not added again. Returns the position of the first given entity.
     */
    public static synchronized int addAllToMediaList(List<MediaEntity> mediaEntities) {
        for (MediaEntity mediaEntity : mediaEntities) {
            if (!mediaList.contains(mediaEntity)) {
                mediaList.add(new MediaEntity(mediaEntity.getName(), mediaEntity.getUrl()));
            }
        }

        return mediaEntities.isEmpty() ? 0 : mediaList.indexOf(mediaEntities.get(0));
    }

    /**
     * Runs when control is released; serviceRunning and the shouldProceed timer are left as they
     * are.
     */
    public static synchronized void reset() {
        if (playList != null) {
            playList.clear();
        }
        if (mediaList != null) {
            mediaList.clear();
        }

        playMode = MODE_LOOP;
        isPlaying = false;
        currentState = null;
    }

    /**
     * True while the shared playlist holds something to play.
     */
    public static boolean hasMedia() {
        return mediaList != null && mediaList.size() > 0;
    }

    /**
     * Copies volume, state and name from the robot content; no other MediaState field is set here.
     */
    public static MediaState toMediaState(RobotContent currentConfig) {
        MediaState mediaState = new MediaState();
        mediaState.setCurrentVol(currentConfig.getVolume());
        mediaState.setState(currentConfig.getState());
        mediaState.setMusicOrVideoname(currentConfig.getName());

        return mediaState;
    }

    /**
     * Sends a bare playback command with an empty second argument. Success is ignored, and a
     * failure passes the message to g.a and resets the stack to AppActivities.activityClass.
     * Returns null without sending when there is no network.
     */
    public static RequestCallback sendControlCommand(Context context, int cmd) {
        context = context.getApplicationContext();
        if (!ValidateUtils.isNetworkAvailable(context)) {
            g.a(context.getString(R.string.network_fail));
            return null;
        }

        RequestCallback callback = new RequestCallback() {
            @Override
            public void onResponse(Object o) {

            }

            @Override
            public void onFail(int ret, String msg) {
                LogUtils.d("控制失败" + ret + msg);
                g.a("控制失败：" + msg);

                ActivityStack.startActivityAndFinishOthers(AppActivities.activityClass);
            }
        };
        SDKHelper.getInstance().controlPlayMusicRobotSocket(cmd, "", callback);
        return callback;
    }

    /**
     * Wraps one entity in a list for updateFavouriteList; a null entity sends an empty list.
     */
    public static void updateFavourite(MediaEntity entity, RequestCallback callback) {
        List<MediaEntity> mediaEntities = new ArrayList<>();
        if (entity != null) {
            mediaEntities.add(entity);
        }
        MediaPlaylistManager.updateFavouriteList(mediaEntities, callback);
    }

    /**
     * Time in milliseconds of the last call that shouldProceed allowed; the starting value of 0
     * lets the first call through.
     */
    private static long lastCallTime = 0;

    /**
     * Allows at most one call per 1500 ms, and the timer moves only when a call is allowed. After
     * an allowed call at T, a call at T+1000 is refused, one at exactly T+1500 is refused, and one
     * at T+1600 passes.
     */
    public static boolean shouldProceed() {
        long now = System.currentTimeMillis();
        long elapsed = now - lastCallTime;

        if (elapsed > 1500) {
            lastCallTime = now;
            return true;
        }
        return false;
    }


    /**
     * Stores the state and derives the flags from its code: 1, 3 and 4 mean playing, 2, 8 and 9
     * mean not playing, and 5, 6 and 7 set loop, single and random mode. Any other code leaves the
     * matching flag unchanged; for example, state 6 sets single mode without touching isPlaying.
     */
    public static synchronized void updatePlayState(MediaState state) {
        currentState = state;

        if (currentState.getState() == 1 || currentState.getState() == 4 || currentState.getState() == 3) {
            isPlaying = true;
        } else if (currentState.getState() == 2 || currentState.getState() == 9 || currentState.getState() == 8) {
            isPlaying = false;
        }

        if (currentState.getState() == 5) {
            playMode = MODE_LOOP;
        } else if (currentState.getState() == 6) {
            playMode = MODE_SINGLE;
        } else if (currentState.getState() == 7) {
            playMode = MODE_RANDOM;
        }
    }

    /**
     * The list goes to the SDK as a single Gson JSON array, just as in updateFavouriteList.
     */
    public static void deleteFavourite(List<MediaEntity> mediaEntities, RequestCallback callback) {
        String json = new Gson().toJson(mediaEntities);

        SDKHelper.getInstance().deleteFavouriteList(json, callback);
    }

    public static synchronized MediaState getMediaState() {
        return currentState;
    }

    public static void updateFavouriteList(List<MediaEntity> mediaEntities, RequestCallback callback) {
        String json = new Gson().toJson(mediaEntities);

        SDKHelper.getInstance().updateFavouriteList(json, callback);
    }

    /**
     * Re-derives the mode from a stored state code of 5, 6 or 7. Any other code keeps the previous
     * playMode, and with no stored state the mode resets to loop.
     */
    public static int getPlayMode() {
        if (currentState != null) {
            switch (currentState.getState()) {
                case 5:
                    playMode = MODE_LOOP;
                    break;
                case 6:
                    playMode = MODE_SINGLE;
                    break;
                case 7:
                    playMode = MODE_RANDOM;
                    break;
                default:
                    break;
            }
        } else {
            playMode = MODE_LOOP;
        }
        return playMode;
    }

    public static RequestCallback sendPlayList(List<MediaEntity> mediaEntities, int pointIndex) {
        // Plays immediately by default.
        return sendPlayList(mediaEntities, pointIndex, true);
    }

    /**
     * Packs the entities, the index to start from and the immediate-play flag into PlayListData;
     * the callback ignores both outcomes.
     */
    public static RequestCallback sendPlayList(List<MediaEntity> mediaEntities,
                                               int pointIndex, boolean playImmediately) {
        PlayListData playListData = new PlayListData();
        playListData.setMediaEntityDatas(mediaEntities);
        playListData.setPoint_index(pointIndex);
        playListData.setPlay_immediately(playImmediately);
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onResponse(Object o) {

            }

            @Override
            public void onFail(int ret, String msg) {

            }
        };
        SDKHelper.getInstance().sendPlayListV2(playListData, callback);
        return callback;
    }

    /**
     * Finds the entry whose name equals the state's name. The loop does not stop at a match, so
     * the last one wins: with names [A, B, A] and state A it returns 2. No stored state and no
     * match both give 0.
     */
    public static int getCurrentIndex() {
        if (currentState == null) {
            return 0;
        }
        String mediaName = currentState.getMusicOrVideoname();
        int currentIndex = 0;
        for (int i = 0; i < mediaList.size(); i++) {
            MediaEntity mediaEntity = mediaList.get(i);
            if (mediaEntity.getName().equals(mediaName)) {
                currentIndex = i;
            }
        }
        return currentIndex;
    }

    /**
     * Asks the robot for its state. A MediaState answer is applied like a pushed one. code only
     * tags the log.
     */
    public static RequestCallback requestRobotState(Context context, final int code) {
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onResponse(Object o) {
                // Other response types are ignored. The state is stored before the event is
                // posted, so subscribers that call getMediaState see the new value.
                if (o instanceof MediaState) {
                    updatePlayState((MediaState) o);
                    EventBus.getDefault().post(new MediaStateHolder((MediaState) o));
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                LogUtils.a("robot state " + code + " onFail: " + msg);
            }
        };
        SDKHelper.getInstance().requestRobotState(callback);
        return callback;
    }

    /**
     * Fetches the robot's saved playlist for the user id stored under "usr_id" (0 when absent) and
     * appends its items to mediaList through addToMediaList, skipping entries that are already
     * present. Returns null and sends nothing when robot is null.
     */
    public static RequestCallback queryRobotPlayList(Context context, Robot robot) {
        if (robot != null) {
            long pId = SharePreUtil.getLong(context, "usr_id", 0);

            RequestCallback query = new RequestCallback() {
                @Override
                public void onResponse(Object o) {
                    LogUtils.a("robot initPlayList onResponse: " + o.toString());
                    PlayListResp resp = (PlayListResp) o;
                    String datas = resp.datas;
                    Gson gson = new Gson();
                    // datas holds a JSON array string; a null parse result leaves mediaList
                    // untouched.
                    List<PlayListData.PlayListItemData> resultList = gson.fromJson(datas,
                            new TypeToken<ArrayList<PlayListData.PlayListItemData>>() {
                            }.getType());
                    if (resultList == null) {
                        return;
                    }
                    for (PlayListData.PlayListItemData itemData : resultList) {
                        MediaEntity mediaEntity = new MediaEntity();
                        mediaEntity.setName(itemData.getName());
                        mediaEntity.setUrl(itemData.getUrl());
                        MediaPlaylistManager.addToMediaList(mediaEntity);
                    }
                }

                @Override
                public void onFail(int ret, String msg) {
                    LogUtils.a("robot util onFail: " + msg);
                }
            };
            SDKHelper.getInstance().queryPlayList(pId, robot.getRid(), query);
            return query;
        }
        return null;
    }
}
