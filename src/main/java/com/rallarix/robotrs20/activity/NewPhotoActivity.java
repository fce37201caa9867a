/*
 * Shows the robot's photos in a three-column grid backed by a local folder, keeps that folder in
 * step with the photo list the robot reports through SDKHelper, and lets the user view, save,
 * select and delete photos. SDK callbacks and ThreadPoolUtils tasks do not touch views; they post
 * SHOW_TOAST, REFRESH_PHOTOS_SHOW, REFRESH_PHOTOS_FAIL, HIDE_PROGRESS or RESET_STATE to
 * ActivityHandler, which runs them on the thread that created it in initViews. A sync diffs remote
 * names against local file names, deletes stale files, downloads missing ones one at a time, then
 * rescans the folder to refill both adapters. buttonState and backState, assigned only in
 * updateButtons, decide whether a grid tap opens the full-screen viewer or toggles selection, and
 * what each top-bar control does. initData relies on the handler, views and adapters that
 * initViews creates.
 */
package com.rallarix.robotrs20.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alexvasilkov.gestures.transition.GestureTransitions;
import com.alexvasilkov.gestures.transition.ViewsTransitionAnimator;
import com.alexvasilkov.gestures.commons.DepthPageTransformer;
import com.alexvasilkov.gestures.commons.RecyclePagerAdapter;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.g;
import com.gyf.barlibrary.d;
import com.tbruyelle.rxpermissions2.b;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.adapter.PhotoListAdapter;
import com.rallarix.robotrs20.adapter.PhotoPagerAdapter;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.utils.FileUtils;
import com.rallarix.robotrs20.utils.ThreadPoolUtils;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewPhotoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "NewPhotoActivity";

    /**
     * Message codes for ActivityHandler; SHOW_TOAST carries a string resource id in arg1,
     * REFRESH_PHOTOS_SHOW a path list in obj, and REFRESH_PHOTOS_FAIL an error message in obj.
     */
    private static final int SHOW_TOAST                   = 21;
    private static final int REFRESH_PHOTOS_SHOW          = 22;
    private static final int REFRESH_PHOTOS_FAIL          = 23;

    /**
     * HIDE_PROGRESS both hides the progress dialog and stops the refresh spin; RESET_STATE returns
     * the bar and the adapter to normal browsing.
     */
    private static final int HIDE_PROGRESS                = 20;
    private static final int RESET_STATE                  = 24;


    private ImageView backView;
    private TextView cancelView;
    private ImageView refreshView;
    private TextView numView;
    private RecyclerView recyclerView;
    private ViewPager viewPager;
    private View backgroundView;
    private LinearLayout chooseLayout;
    private ImageView chooseStateView;

    /**
     * Links grid cells to pager pages for the animated open and close, keyed by list position.
     */
    private ViewsTransitionAnimator<Integer> gestureViewer;

    private PhotoListAdapter photoAdapter;
    private PhotoPagerAdapter pagerAdapter;


    /**
     * Grid position last opened in the viewer; setOverlayAlpha redraws that cell once the viewer
     * is fully closed. Stays 0 until a photo is opened.
     */
    private int selectedIndex;

    /**
     * Created in initViews; pool threads and SDK callbacks use it to hand work back to the thread
     * that owns the views.
     */
    private Handler handler;

    /**
     * Only updateButtons assigns these, and the click listeners read them to decide what a tap
     * means.
     */
    private ButtonState buttonState;
    private BackState backState;

    /**
     * Each field keeps the latest callback of its kind so onDestroy can unregister it; a new
     * request replaces the previous reference.
     */
    private RequestCallback namesCallback, photoCallback, pagerDeleteCallback, deleteCallback;

    /**
     * REFRESH is normal browsing with refreshView as a spinning refresh button; DELETE reuses
     * refreshView with a delete icon that opens the delete confirmation; CANCEL hides refreshView
     * and shows cancelView, whose tap resets the state.
     */
    enum ButtonState {
        DELETE, REFRESH, CANCEL
    }

    /**
     * BACK shows the back arrow; ALLPICK and UNPICK hide it and show chooseLayout, whose tap
     * selects every photo in ALLPICK or clears the selection in UNPICK.
     */
    enum BackState {
        BACK, ALLPICK, UNPICK
    }


    /**
     * Static with a weak reference so queued messages do not keep a finished activity alive; a
     * message is dropped once the activity has been collected.
     */
    private static final class ActivityHandler extends Handler {
        private WeakReference<NewPhotoActivity> activityRef;

        ActivityHandler(NewPhotoActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case SHOW_TOAST:
                    // arg1 is 0 when no resource id was supplied, in which case nothing is passed
                    // to g.a.
                    if (msg.arg1 != 0) {
                        g.a(msg.arg1);
                    }
                    break;
                case REFRESH_PHOTOS_SHOW:
                    // A null list, which loadLocalPhotos posts when the folder cannot be read,
                    // clears both adapters instead of leaving stale photos on screen.
                    if (msg.obj != null) {
                        @SuppressWarnings("unchecked")
                        List<String> photoPaths = (List<String>) msg.obj;
                        activityRef.get().showPhotos(photoPaths);
                    } else {
                        activityRef.get().showPhotos(new ArrayList<String>());
                    }
                    break;
                case REFRESH_PHOTOS_FAIL:
                    if (msg.obj != null) {
                        g.a(msg.obj.toString());
                    }
                    break;
                case HIDE_PROGRESS:
                    activityRef.get().hideProgressDialog();
                    activityRef.get().stopRefreshing();
                    break;
                case RESET_STATE:
                    activityRef.get().resetState();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_new_photo;
    }

    @Override
    protected void initViews() {
        super.initViews();
        handler = new ActivityHandler(this);

        backView = (ImageView) findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        numView = (TextView) findViewById(R.id.tv_num);
        chooseLayout = (LinearLayout) findViewById(R.id.ll_choose);
        chooseLayout.setOnClickListener(this);
        chooseStateView = (ImageView) findViewById(R.id.iv_choose_state);
        refreshView = (ImageView) findViewById(R.id.iv_refresh);
        refreshView.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        backgroundView = findViewById(R.id.view_background);

        recyclerView = (RecyclerView) findViewById(R.id.rv);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        // Three photos per row. Change animations are turned off so notifyItemChanged redraws a
        // cell in place without a cross-fade.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        } else {
            recyclerView.getItemAnimator().setChangeDuration(0);
        }

        viewPager.setPageTransformer(true, new DepthPageTransformer());

        photoAdapter = new PhotoListAdapter(this);
        // Long press only starts selection from normal browsing: it toggles the pressed photo,
        // sets the counter to 1 and switches to delete mode with the select-all control.
        photoAdapter.setLongClickListener(new PhotoListAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                if (backState == BackState.BACK) {
                    numView.setText("1");
                    if (photoAdapter != null) {
                        photoAdapter.toggleItem(position);
                    }
                    updateButtons(ButtonState.DELETE, BackState.ALLPICK);
                }
            }
        });
        photoAdapter.setClickListener(new PhotoListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, String[] paths) {
                LogUtils.b(TAG, "position:" + position);
                // In normal browsing a tap opens the photo full screen; in any selection mode it
                // toggles the photo instead.
                if (buttonState == ButtonState.REFRESH) {
                    pagerAdapter.setVisible(true);
                    gestureViewer.enter(position, true);
                    selectedIndex = position;
                } else {
                    if (photoAdapter != null) {
                        photoAdapter.toggleItem(position);
                        numView.setText("" + photoAdapter.getSelectedCount());
                    }
                    // The selection count picks the bar: none selected offers cancel and
                    // select-all, all selected offers delete and deselect-all, anything between
                    // offers delete and select-all. For example, 2 of 5 selected gives DELETE with
                    // ALLPICK.
                    if (photoAdapter.getSelectedCount() == 0) {
                        updateButtons(ButtonState.CANCEL, BackState.ALLPICK);
                        numView.setText(photoAdapter.getSelectedCount() + "");
                    } else if (photoAdapter.getSelectedCount() == photoAdapter.getItemCount()) {
                        updateButtons(ButtonState.DELETE, BackState.UNPICK);
                    } else {
                        updateButtons(ButtonState.DELETE, BackState.ALLPICK);
                        numView.setText(photoAdapter.getSelectedCount() + "");
                    }
                }
            }
        });
        recyclerView.setAdapter(photoAdapter);

        pagerAdapter = new PhotoPagerAdapter(viewPager);
        pagerAdapter.setListener(new PhotoPagerAdapter.PagerListener() {
            @Override
            public void onPhotoClick() {
                // Ignored while the viewer is already leaving, so a second tap does not restart
                // the exit.
                if (!gestureViewer.isLeaving()) {
                    gestureViewer.exit(true);
                }
            }

            @Override
            public void onPhotoLongClick(String path) {
                showSaveDialog(path);
            }

            @Override
            public void onPhotoDelete(final String path) {
                // Closing image
                if (!gestureViewer.isLeaving()) {
                    gestureViewer.exit(true);
                }

                // After it's closed - we can delete item safely
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The pager supplies a full path; the robot and the local folder both work
                        // with bare file names.
                        final List<String> names = new ArrayList<>();
                        names.add(getFileName(path));
                        // The remote delete result is not acted on; the local file is removed and
                        // the grid reloaded regardless, and deleteFiles then posts RESET_STATE.
                        pagerDeleteCallback = new RequestCallback() {
                            @Override
                            public void onFail(int code, String msg) {

                            }

                            @Override
                            public void onResponse(Object response) {

                            }
                        };
                        SDKHelper.getInstance().deletePhoto(names, pagerDeleteCallback);
                        deleteFiles(names, true);
                    }
                }, 500);
            }
        });
        viewPager.setAdapter(pagerAdapter);

        // Finds the grid cell's image for a position, or null when that position has no laid-out
        // holder, such as a row scrolled off screen.
        com.alexvasilkov.gestures.transition.tracker.SimpleTracker recyclerProvider =
                new com.alexvasilkov.gestures.transition.tracker.SimpleTracker() {
                    @Override
                    public View getViewAt(int position) {
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
                        return holder == null ? null : PhotoListAdapter.getPhotoImage(holder);
                    }
                };
        // Same lookup for the pager page that shows a position.
        com.alexvasilkov.gestures.transition.tracker.SimpleTracker pagerProvider =
                new com.alexvasilkov.gestures.transition.tracker.SimpleTracker() {
                    @Override
                    public View getViewAt(int position) {
                        RecyclePagerAdapter.ViewHolder holder = pagerAdapter.getViewHolder(position);
                        return holder == null ? null : PhotoPagerAdapter.getPhotoView(holder);
                    }
                };
        gestureViewer = GestureTransitions.from(recyclerView, recyclerProvider)
                .into(viewPager, pagerProvider);

        // The code treats position 0 as the viewer fully closed; each update drives the dark
        // backdrop and the status bar colour.
        gestureViewer.addPositionUpdateListener(new com.alexvasilkov.gestures.animation.ViewPositionAnimator.PositionUpdateListener() {
            @Override
            public void onPositionUpdate(float position, boolean isLeaving) {
                LogUtils.d(position + "," + isLeaving + "," + (position == 0f));
                setOverlayAlpha(position, isLeaving);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // resetState runs first so buttonState is REFRESH when startRefreshing checks it,
        // otherwise the icon would not spin. isFirst true suppresses the nothing-new message when
        // nothing needs downloading.
        resetState();
        showProgressDialogRes(R.string.get_picture_ing);
        startRefreshing();
        syncPhotos(true);
    }

    @Override
    public void initStatusBar() {
        d.a(this).a(false).b(true).a(R.color.status_bar_blue).a();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open viewer, then leaves selection mode, and only finishes the
        // activity from normal browsing.
        if (!gestureViewer.isLeaving()) {
            gestureViewer.exit(true);
        } else if (backState == BackState.BACK) {
            finish();
        } else {
            resetState();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_cancel:
                resetState();
                break;
            case R.id.ll_choose:
                if (backState == BackState.UNPICK) {
                    deselectAll();
                } else if (backState == BackState.ALLPICK) {
                    selectAll();
                }
                break;
            // refreshView is one control with two meanings, chosen by buttonState; in CANCEL it is
            // hidden, so no branch is needed.
            case R.id.iv_refresh:
                if (buttonState == ButtonState.REFRESH) {
                    showProgressDialogRes(R.string.get_picture_ing);
                    startRefreshing();
                    // isFirst false so the user is told when the robot has nothing new.
                    syncPhotos(false);
                } else if (buttonState == ButtonState.DELETE) {
                    if (photoAdapter.getSelectedCount() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // The confirmation text formats in the selection count.
                        String msg = getResources().getString(R.string.whether_delete_photos, photoAdapter.getSelectedCount());
                        builder.setMessage(msg);
                        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showProgressDialogRes(R.string.delete_ing);
                                List<String> selectedPaths = photoAdapter.getSelectedPaths();
                                List<String> names = getFileNames(selectedPaths);
                                deleteCallback = new RequestCallback() {
                                    @Override
                                    public void onFail(int code, String msg) {
                                        // On failure the error is shown and progress ends; success
                                        // needs no handling here because deleteFiles already
                                        // reloads and resets.
                                        handler.sendMessage(handler.obtainMessage(REFRESH_PHOTOS_FAIL, msg));
                                        handler.sendEmptyMessage(HIDE_PROGRESS);
                                    }

                                    @Override
                                    public void onResponse(Object response) {

                                    }
                                };
                                SDKHelper.getInstance().deletePhoto(names, deleteCallback);
                                // Local files are removed without waiting for the robot's reply;
                                // hideProgress true lets the reload close the dialog.
                                deleteFiles(names, true);
                                // buttonState is still DELETE here, so this only disables
                                // refreshView without spinning it; HIDE_PROGRESS re-enables it.
                                startRefreshing();
                                dialogInterface.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        // With nothing selected, choose_picture is shown instead of the dialog.
                        handler.sendMessage(handler.obtainMessage(SHOW_TOAST, R.string.choose_picture, 0));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the options menu empty.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages, including a pending delayed pager delete, then unregisters the
        // latest SDK callbacks.
        handler.removeCallbacksAndMessages(null);
        SDKHelper.getInstance().unregisterCallback(namesCallback);
        SDKHelper.getInstance().unregisterCallback(photoCallback);
        SDKHelper.getInstance().unregisterCallback(pagerDeleteCallback);
        SDKHelper.getInstance().unregisterCallback(deleteCallback);
    }



    /**
     * alpha is the viewer position. At 0 the last opened cell is redrawn within a range check, the
     * backdrop is hidden and status_bar_blue is passed to the d chain; any other value shows the
     * backdrop at that alpha with black_deep. The pager is hidden only when a close reaches 0, not
     * when an opening starts from 0.
     */
    private void setOverlayAlpha(float alpha, boolean isLeaving) {
        if (alpha == 0f && selectedIndex >= 0 && selectedIndex < photoAdapter.getItemCount()) {
            photoAdapter.notifyItemChanged(selectedIndex);
        }

        backgroundView.setVisibility(alpha == 0f ? View.INVISIBLE : View.VISIBLE);
        backgroundView.setAlpha(alpha);

        if (isLeaving && alpha == 0) {
            pagerAdapter.setVisible(false);
        }
        d.a(this).a(false).b(true).a(alpha == 0f ? R.color.status_bar_blue : R.color.black_deep).a();
    }

    /**
     * Sets both controls' visibility and icons, then stores the modes so later taps match what is
     * on screen. BACK leaves numView's visibility as it was.
     */
    private void updateButtons(ButtonState buttonState, BackState state) {
        switch (buttonState) {
            case DELETE:
                cancelView.setVisibility(View.GONE);
                refreshView.setVisibility(View.VISIBLE);
                refreshView.setImageResource(R.drawable.shanchu);
                break;
            case REFRESH:
                cancelView.setVisibility(View.GONE);
                refreshView.setVisibility(View.VISIBLE);
                refreshView.setImageResource(R.drawable.shuaxin);
                break;
            case CANCEL:
                refreshView.setVisibility(View.GONE);
                cancelView.setVisibility(View.VISIBLE);
                break;
        }
        switch (state) {
            case BACK:
                backView.setVisibility(View.VISIBLE);
                chooseLayout.setVisibility(View.GONE);
                backView.setImageResource(R.drawable.left_white);
                break;
            case ALLPICK:
                backView.setVisibility(View.GONE);
                chooseLayout.setVisibility(View.VISIBLE);
                chooseStateView.setImageResource(R.drawable.weixuan);
                numView.setVisibility(View.VISIBLE);
                break;
            case UNPICK:
                backView.setVisibility(View.GONE);
                chooseLayout.setVisibility(View.VISIBLE);
                chooseStateView.setImageResource(R.drawable.xuanze);
                numView.setVisibility(View.VISIBLE);
                break;
        }
        this.buttonState = buttonState;
        this.backState = state;
    }

    /**
     * Writes one downloaded photo on a pool thread, skipping names that are not a bare file name,
     * then rescans the folder so each photo appears as soon as it lands; progress stays up because
     * more downloads may follow.
     */
    private void saveImage(final String name, final byte[] value) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (isPlainFileName(name)) {
                    FileUtils.writeBytesToFile(
                            getPhotoDir(), value, name);
                }
                loadLocalPhotos(false);
            }
        });
    }

    /**
     * Both adapters get the same list so grid and pager positions match, which the transition
     * trackers rely on.
     */
    private void showPhotos(List<String> paths) {
        if (paths == null) {
            return;
        }
        photoAdapter.setPhotoPaths(paths);
        pagerAdapter.setPhotoPaths(paths);
        pagerAdapter.setVisible(true);
    }

    /**
     * Runs on a pool thread. A null list means the robot has no photos: every local file is
     * deleted and no_more shown. Otherwise only the listed names are deleted, and only when the
     * folder has files. In both loops a name that yields no path ends the loop, so later names
     * stay on disk. Afterwards it rescans and posts RESET_STATE, which leaves selection mode.
     */
    private void deleteFiles(final List<String> filenames, final boolean hideProgress) {
        LogUtils.b(TAG, "deleteFile " + (filenames == null ? null : filenames.toString()));
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                List<String> oldFilenames = getLocalFileNames();
                if (filenames == null) {
                    if (oldFilenames != null && oldFilenames.size() != 0) {
                        for (String oldName : oldFilenames) {
                            String oldPath = getFilePath(oldName);
                            if (TextUtils.isEmpty(oldPath)) {
                                break;
                            }
                            new File(oldPath).delete();
                        }
                    }
                    handler.sendMessage(handler.obtainMessage(SHOW_TOAST, R.string.no_more, 0));
                } else {
                    if (oldFilenames != null && oldFilenames.size() != 0) {
                        for (String oldName : filenames) {
                            String oldPath = getFilePath(oldName);
                            if (TextUtils.isEmpty(oldPath)) {
                                break;
                            }
                            new File(oldPath).delete();
                        }
                    }
                }
                // hideProgress true also hides progress once the reload is posted.
                loadLocalPhotos(hideProgress);
                handler.sendEmptyMessage(RESET_STATE);
            }
        });
    }

    /**
     * Reads the folder on a pool thread and posts the paths; hideProgress marks this as the last step of
     * an operation, which hides progress.
     */
    private void loadLocalPhotos(final boolean hideProgress) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {

                // Names come in reverse of File.list order and getFilePaths keeps that order; when
                // the folder cannot be listed both are null and the handler shows an empty grid.
                List<String> names = getLocalFileNames();
                List<String> paths = getFilePaths(names);
                handler.sendMessage(handler.obtainMessage(REFRESH_PHOTOS_SHOW, paths));
                if (hideProgress) {
                    handler.sendEmptyMessage(HIDE_PROGRESS);
                }
            }
        });
    }

    /**
     * Asks b for WRITE_EXTERNAL_STORAGE and, on true, offers to copy the photo into a photo folder
     * under the public DCIM directory; on false it passes no_write_permission to g.a.
     */
    private void showSaveDialog(final String path) {
        new b(this).b(Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                if (granted) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewPhotoActivity.this);

                    builder.setMessage(R.string.whether_local_saving);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // mkdir creates only the last level, so the DCIM directory must
                            // already exist for the folder to be made.
                            String dstPath = Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                    .getPath() + File.separator + "photo";
                            File dstDir = new File(dstPath);
                            if (!dstDir.exists()) {
                                dstDir.mkdir();
                            }
                            File src = new File(path);
                            // The substring keeps the leading separator, so /x/p.jpg becomes
                            // DCIM/photo/p.jpg. An existing file of that name is reported, not
                            // overwritten.
                            File dst = new File(dstPath + path.substring(path.lastIndexOf(File.separator)));
                            String result;
                            if (dst.exists()) {
                                result = getString(R.string.already_exist);
                            } else {
                                boolean success = FileUtils.copyFile(src, dst);
                                if (success) {
                                    result = getString(R.string.save_to_fold);
                                } else {
                                    result = getString(R.string.save_fail);
                                }
                            }
                            g.a(result);
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    g.a(R.string.no_write_permission);
                }
            }
        });
    }

    /**
     * Downloads one at a time: it asks for the first name and, only when its bytes arrive, saves
     * them and recurses on the rest. For [a, b, c] it fetches a, then [b, c], then [c], and the
     * call with the empty list hides progress. Any failure stops the chain and shows the error.
     */
    private void downloadPhotos(final List<String> names) {
        if (names == null || names.size() == 0) {
            handler.sendEmptyMessage(HIDE_PROGRESS);
        } else {
            final String first = names.get(0);
            final List<String> rest = new ArrayList<>();
            rest.addAll(names);
            // remove(Object) drops the first equal entry, which is index 0, so duplicates later in
            // the list are still fetched.
            rest.remove(first);
            photoCallback = new RequestCallback() {
                @Override
                public void onFail(int code, String msg) {
                    handler.sendMessage(handler.obtainMessage(REFRESH_PHOTOS_FAIL, msg));
                    handler.sendEmptyMessage(HIDE_PROGRESS);
                }

                @Override
                public void onResponse(Object response) {
                    saveImage(first, (byte[]) response);
                    downloadPhotos(rest);
                }
            };
            SDKHelper.getInstance().queryPhoto(first, photoCallback);
        }
    }

    /**
     * Fetches the robot's photo names and reconciles the local folder on a pool thread. With
     * nothing to download it just reloads, hiding progress, and on a manual refresh shows no_more.
     * Example: remote [a, b] and local [b, c] deletes c and downloads a.
     */
    private void syncPhotos(final boolean isFirst) {
        namesCallback = new RequestCallback() {
            @Override
            public void onFail(int code, String msg) {
                handler.sendMessage(handler.obtainMessage(REFRESH_PHOTOS_FAIL, msg));
                handler.sendEmptyMessage(HIDE_PROGRESS);
            }

            @Override
            public void onResponse(Object response) {
                @SuppressWarnings("unchecked")
                final List<String> names = (List<String>) response;
                LogUtils.b(TAG, "queryPhotoNames " + names.toString());
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // An empty remote list makes deleteFiles(null) remove every local photo,
                        // reload and hide progress.
                        if (names.size() == 0) {
                            deleteFiles(null, true);
                        } else {
                            List<String> oldNames = getLocalFileNames();
                            List<String> deletes = new ArrayList<>();
                            List<String> savables = new ArrayList<>();
                            // oldNames is null when the folder cannot be listed; then every remote
                            // name is downloaded.
                            if (oldNames != null) {
                                for (String filename : oldNames) {
                                    if (!names.contains(filename)) {
                                        deletes.add(filename);
                                    }
                                }
                                for (String filename : names) {
                                    if (!oldNames.contains(filename)) {
                                        savables.add(filename);
                                    }
                                }
                                if (deletes.size() != 0) {
                                    // Deletion and download run as separate pool tasks, so their
                                    // reloads can arrive in either order; hideProgress false
                                    // leaves the dialog for the download chain or the reload
                                    // below.
                                    deleteFiles(deletes, false);
                                }
                            } else {
                                savables.addAll(names);
                            }
                            if (savables.size() != 0) {
                                downloadPhotos(savables);
                            } else {
                                loadLocalPhotos(true);
                                if (!isFirst) {
                                    handler.sendMessage(handler.obtainMessage(SHOW_TOAST, R.string.no_more, 0));
                                }
                            }
                        }
                    }
                });
            }
        };
        SDKHelper.getInstance().queryPhotoNames(namesCallback);
    }

    /**
     * Text after the last separator; with no separator lastIndexOf gives -1, so the whole string
     * is returned. /d/p.jpg gives p.jpg.
     */
    private String getFileName(String path) {
        return path.substring(path.lastIndexOf(File.separator) + 1);
    }

    private List<String> getFileNames(List<String> paths) {
        if (paths == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (String path : paths) {
            names.add(getFileName(path));
        }
        return names;
    }

    /**
     * Null for a name that is not a single plain component or when there is no photo directory.
     */
    private String getFilePath(String name) {
        if (!isPlainFileName(name)) {
            return null;
        }
        return getPhotoDir() == null ? null : (getPhotoDir() + File.separator + name);
    }

    /**
     * True only for a single path component: File.getName strips any parent, so a/b.jpg gives
     * b.jpg and fails the equality, while . and .. pass that test and are refused explicitly.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty()
                && !".".equals(name) && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    /**
     * Keeps input order and size; an unusable name maps to a null entry rather than being dropped.
     */
    private List<String> getFilePaths(List<String> names) {
        if (names == null) {
            return null;
        }
        List<String> paths = new ArrayList<>();
        for (String name : names) {
            paths.add(getFilePath(name));
        }
        LogUtils.b(TAG, "getPathsFromFilenames:" + paths.toString());
        return paths;
    }

    /**
     * Null when there is no photo directory or File.list fails; otherwise the names in reverse of
     * the order File.list returned, which sets the grid order.
     */
    private List<String> getLocalFileNames() {
        String photoDir = getPhotoDir();
        if (TextUtils.isEmpty(photoDir)) {
            return null;
        }
        String[] filenames = new File(photoDir).list();
        if (filenames == null) {
            return null;
        }
        List<String> reversedNames = new ArrayList<>();
        for (int i = filenames.length - 1; i >= 0; i--) {
            reversedNames.add(filenames[i]);
        }
        LogUtils.b(TAG, "getFilenames:" + reversedNames.toString());
        return reversedNames;
    }

    /**
     * Back to normal browsing with nothing selected; the null check covers calls made before
     * initViews creates the adapter.
     */
    private void resetState() {
        updateButtons(ButtonState.REFRESH, BackState.BACK);
        if (photoAdapter != null) {
            photoAdapter.deselectAll();
            photoAdapter.exitSelectionMode();
        }
    }

    /**
     * The counter shows the item count since every photo is now selected; the bar switches to
     * delete with deselect-all.
     */
    @SuppressLint("SetTextI18n")
    private void selectAll() {
        if (photoAdapter != null) {
            photoAdapter.selectAll();
            numView.setText(photoAdapter.getItemCount() + "");
        }
        updateButtons(ButtonState.DELETE, BackState.UNPICK);
    }

    /**
     * Clearing everything leaves nothing to delete, so the bar offers cancel and select-all.
     */
    private void deselectAll() {
        if (photoAdapter != null) {
            photoAdapter.deselectAll();
            numView.setText("0");
        }
        updateButtons(ButtonState.CANCEL, BackState.ALLPICK);
    }

    /**
     * Always disables refreshView until stopRefreshing; the rotation, one turn per second around
     * the icon's centre and repeating until cleared, is started only in REFRESH mode.
     */
    private void startRefreshing() {
        LogUtils.a(TAG, "startRefreshing");
        refreshView.setEnabled(false);
        if (buttonState == ButtonState.REFRESH) {
            RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000L);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            refreshView.startAnimation(rotateAnimation);
        }
    }

    private void stopRefreshing() {
        LogUtils.a(TAG, "stopRefreshing");
        refreshView.clearAnimation();
        refreshView.setEnabled(true);
    }

    /**
     * The folder is the external files dir plus the rid text followed by small, created on first
     * use; null if the rid text is empty or no external directory is available. Every path helper
     * goes through here, so any of them may create the folder.
     */
    private String getPhotoDir() {
        String rid = RobotControlManager.getInstance().getRobot().getRid() + "";
        if (TextUtils.isEmpty(rid)) {
            return null;
        }
        File dir = getApplication().getExternalFilesDir(null);
        if (dir == null) {
            return null;
        }

        String photoDir = dir.getAbsolutePath() + File.separator + rid + "small";
        File photos = new File(photoDir);
        if (!photos.exists()){
            photos.mkdirs();
        }
        return photoDir;
    }

}
