/*
 * Picks the fragment for a content screen from its ContentType, sets up the shared app bar for it
 * and queues a replace into content_fragment_container on the caller's transaction. The caller
 * must still commit that transaction. Arguments arrive in the bundle under fixed keys such as
 * key_name and key_id.
 */
package com.rallarix.robotrs20.config;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.rallarix.robot.entity.AlbumListQueryType;
import com.rallarix.robotrs20.constant.ContentType;
import com.rallarix.robotrs20.content.ContentCategoryFragmentEdu;
import com.rallarix.robotrs20.content.CustomAlbumListFragmentEdu;
import com.rallarix.robotrs20.fragment.BaseFragment;
import com.rallarix.robotrs20.view.CustomAppBar;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class ContentRouter {

    public static void route(ContentType contentType, Context context, Bundle bundle,
                             CustomAppBar customAppBar, FragmentTransaction transaction) {
        // Any other content type matches no case, so the app bar and the container stay unchanged.
        switch (contentType) {
            case CUSTOM_ALBUM_LIST:
                customAppBar.setTitleText(bundle.getString("key_name"));
                customAppBar.setControlBtnVisible(View.GONE);
                customAppBar.setMenuBtnVisible(View.GONE);
                // Missing int keys are read as 0, and a missing query type is read as null.
                BaseFragment albumListFragment = CustomAlbumListFragmentEdu.newInstance(
                        bundle.getString("key_name"),
                        bundle.getInt("key_id"),
                        bundle.getInt("key_sub_id"),
                        (AlbumListQueryType) bundle.getSerializable("key_album_list_query_type")
                );
                transaction.replace(R.id.content_fragment_container, albumListFragment);
                break;
            case CUSTOM_ALBUM_CATEGORY:
                customAppBar.setTitleText(bundle.getString("key_name"));
                customAppBar.setMenuBtnVisible(View.GONE);
                // This screen shows a search icon even though its menu button is hidden. The
                // control button gets empty text instead of being hidden.
                customAppBar.setMenuDrawable(R.drawable.ic_search);
                customAppBar.setControlBtnText("");
                BaseFragment categoryFragment = ContentCategoryFragmentEdu.newInstance(
                        bundle.getInt("key_id")
                );
                transaction.replace(R.id.content_fragment_container, categoryFragment);
                break;
        }
    }
}
