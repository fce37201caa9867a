package com.rallarix.robotrs20.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.uk.co.senab.photoview.HackyViewPager;
import uk.co.senab.photoview.PhotoView;
import com.rallarix.robotrs20.loader.GlideUtils;
import com.rallarix.robotrs20.y20cpro_edu.R;

/**
 * 大图浏览
 *
 */
@Deprecated
public class BigImageActivity extends SimpleBaseActivity {
    private HackyViewPager viewPager;
    private View bottomBar;

    /**
     * Its length is the page count, and a page position is used directly as an index into it.
     */
    private String locations[];

    public void setupPager(HackyViewPager pager) {
         pager.setAdapter(new ImagePagerAdapter());
        // Keeps up to three pages on each side of the current one alive, so nearby swipes do not
        // rebuild them.
        pager.setOffscreenPageLimit(3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        locations = getIntent().getExtras().getStringArray("location");

        viewPager = findViewById(R.id.bigimage);
        setupPager(viewPager);
        // Applied after the adapter is attached; if the extra is absent, getInt returns 0, which
        // is the first page.
        viewPager.setCurrentItem(getIntent().getExtras().getInt("position"));

        // 下部分页标题
        bottomBar = findViewById(R.id.rl);
        // 返回按钮
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BigImageActivity.this);
                builder.setMessage(R.string.whether_delete_photo);
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The page showing when delete is confirmed decides which path goes back
                        // to the caller.
                        int curPosition = viewPager.getCurrentItem();
                        Intent intent = new Intent();
                        intent.putExtra("path", locations[curPosition]);
                        setResult(60, intent);
                        dialog.dismiss();
                        finish();
                    }

                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }


    /**
     * Returning true without inflating anything adds no menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private class ImagePagerAdapter extends PagerAdapter {

        public ImagePagerAdapter() {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page object is the PhotoView itself, so it can be removed directly and
            // isViewFromObject compares by identity.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return locations.length;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView img = new PhotoView(BigImageActivity.this);
            GlideUtils.display(BigImageActivity.this, "file://" + locations[position], img);
            img.setOnViewTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // Each tap flips the bar between VISIBLE and GONE, whatever its state was
                    // before.
                    bottomBar.setVisibility(bottomBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return img;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
