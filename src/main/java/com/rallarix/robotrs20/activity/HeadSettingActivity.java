/*
 * Lets the user pick an avatar from seven bundled drawables, a camera photo or a gallery image,
 * and hands the chosen bitmap back to the caller as the "avatar_bitmap" extra with RESULT_OK. A
 * grid click returns at once. The camera and gallery paths first pass through a permission
 * callback, then launch request 13 or 12. Both of those results go to cropAvatar, which starts a
 * square UCrop, and the crop comes back under UCrop.REQUEST_CROP to be loaded and returned.
 * cameraUri is the only state carried from the capture launch to its result.
 */
package com.rallarix.robotrs20.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.g;
import com.tbruyelle.rxpermissions2.b;
import com.yalantis.ucrop.UCrop;
import com.rallarix.robotrs20.adapter.ItemViewHolder;
import com.rallarix.robotrs20.adapter.SimpleListAdapter;
import com.rallarix.robotrs20.utils.BitmapEncoder;
import com.rallarix.robotrs20.utils.FileUtils;
import com.rallarix.robotrs20.utils.StorageDirs;
import com.rallarix.robotrs20.y20cpro_edu.R;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HeadSettingActivity extends BaseBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Set just before capture starts; the camera writes the photo to this URI, not into the result
     * intent, so request 13 reads it from here. It is kept in the saved state, since the activity
     * can be recreated while the camera is in front.
     */
    private Uri cameraUri;

    /**
     * The key "cameraUri" must match the one read back in onRestoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraUri", cameraUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Yields null if capture never started, so a later request 13 would crop a null URI.
        cameraUri = savedInstanceState.getParcelable("cameraUri");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_head_setting_layout;
    }

    @Override
    public int getStatusBarColor() {
        return R.color.personal_center_status_bar_color;
    }


    @Override
    protected void initViews() {
        super.initViews();
        GridView gridView =findView(R.id.grid_view);
        // The order of these drawable ids is the grid order; each id reaches AvatarAdapter.convert
        // by position.
        List<Integer> avatarIds = Arrays.asList(R.drawable.tx1, R.drawable.custom_avatar_2,
                R.drawable.custom_avatar_3, R.drawable.custom_avatar_4,
                R.drawable.custom_avatar_5, R.drawable.custom_avatar_6,
                R.drawable.custom_avatar_7);
        gridView.setAdapter(new AvatarAdapter(this, avatarIds, R.layout.item_gridview_head_layout));
        gridView.setOnItemClickListener(this);

        TextView toCamera =findView(R.id.to_camera);
        toCamera.setOnClickListener(this);
        TextView toSystemPhotos =findView(R.id.to_sys_photos);
        toSystemPhotos.setOnClickListener(this);
    }

    /**
     * Only three request codes are handled; other codes fall through with no action, and super is
     * not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            // crop result
            case UCrop.REQUEST_CROP:
                LogUtils.d("裁剪完成");
                // A cancelled crop sets no result and leaves this screen open for another choice.
                if (resultCode == RESULT_OK) {
                    Uri resultUri = UCrop.getOutput(data);
                    LogUtils.a("resultUri: " + resultUri);
                    try {
                        // If loading fails, the exception is only printed, so no result is set and
                        // the activity stays open.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        returnAvatarBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // For the gallery result, only the returned data URI is checked, not resultCode; a
            // missing intent or URI counts as a cancel.
            case 12:
                if (data != null && data.getData() != null) {
                    LogUtils.d("获得系统相册图片"+data.getData().toString());
                    cropAvatar(data.getData());
                } else {
                    LogUtils.d("取消了");
                }
                break;

            // The camera writes to cameraUri rather than into data, so only resultCode is checked
            // here.
            case 13:
                if (resultCode == RESULT_OK) {
                    cropAvatar(cameraUri);
                } else {
                    LogUtils.d("拍照取消了");
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_camera:
                // takePhoto runs the camera path: permission callback, file creation, then capture.
                takePhoto();
                break;

            case R.id.to_sys_photos:
                // The gallery path asks only for WRITE_EXTERNAL_STORAGE. A true Boolean in accept
                // launches the picker under request 12; false calls g.a with the
                // no-write-permission string.
                new b(this)
                        .b(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) {
                                if (granted) {
                                    startActivityForResult(BitmapEncoder.getPickPhotoIntent(), 12);
                                } else {
                                    g.a(R.string.no_write_permission);
                                }
                            }
                        });
                break;
        }
    }


    /**
     * The bitmap is read back from the clicked cell's ImageView, not from the id list. The cast
     * needs a BitmapDrawable; any other drawable type throws ClassCastException.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageView imageView = view.findViewById(R.id.item_iv);
        BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
        Bitmap bitmap = bitmapDrawable.getBitmap();
        returnAvatarBitmap(bitmap);
    }

    /**
     * This is the common exit for both the grid and crop paths. The bitmap travels inside the
     * result intent, and finish closes the screen right after.
     */
    private void returnAvatarBitmap(Bitmap bitmap) {
        Intent intent = new Intent();
        intent.putExtra("avatar_bitmap", bitmap);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Items are drawable resource ids, and convert puts each one into the cell's item_iv.
     */
    class AvatarAdapter extends SimpleListAdapter<Integer> {
        public AvatarAdapter(Context context, List<Integer> items, int layoutId) {
            super(context, items, layoutId);
        }

        @Override
        public void convert(ItemViewHolder holder, Integer item, int position) {
            holder.setImageResource(R.id.item_iv, item);
        }
    }

    /**
     * Every crop writes to the same cache file temp.png, so each result overwrites the last. The
     * 1:1 ratio and 300x300 cap keep the avatar square and small, and UCrop reports back under
     * UCrop.REQUEST_CROP.
     */
    private void cropAvatar(Uri uri) {

        File cacheDir = getCacheDir();
        UCrop.of(uri, Uri.fromFile(new File(cacheDir,"temp.png")))
                .withAspectRatio(1.0f,1.0f)
                .withMaxResultSize(300,300)
                .start(activity);

    }

    /**
     * The camera path needs both CAMERA and WRITE_EXTERNAL_STORAGE; a false Boolean calls g.a with
     * the camera-permission string and launches nothing.
     */
    private void takePhoto() {
        new b(this)
                .b(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File photoFile = createCameraImageFile();
                            // cameraUri must be set before the launch, because case 13 crops from
                            // it rather than from the result intent.
                            cameraUri = FileUtils.getUriForFile(activity, photoFile);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                            startActivityForResult(takePictureIntent, 13);
                        } else {
                            g.a(R.string.can_not_open_camera_without_permission);
                        }
                    }
                });
    }


    private File createCameraImageFile() {
        // The pattern gives names like JPEG_<8-digit date>_<6-digit time>.jpg, so two captures
        // only share a name within the same second.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + ".jpg";
        File storageDir = StorageDirs.getCacheDir();
        com.blankj.utilcode.util.b.a(storageDir);
        return new File(storageDir, imageFileName);
    }


}
