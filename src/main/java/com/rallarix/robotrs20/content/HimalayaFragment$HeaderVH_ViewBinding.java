/*
 * Binds the header holder's tag grid field to the NoScrollGridView with id tag_grid_view inside
 * the given row view; unbind does nothing, so the field keeps its view.
 */
package com.rallarix.robotrs20.content;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallarix.robotrs20.view.NoScrollGridView;
import com.rallarix.robotrs20.y20cpro_edu.R;

/**
 * HimalayaFragment.HeaderVH View Binding
 */
public class HimalayaFragment$HeaderVH_ViewBinding implements Unbinder {
    private HimalayaFragment.HeaderVH target;

    @UiThread
    public HimalayaFragment$HeaderVH_ViewBinding(HimalayaFragment.HeaderVH target, View source) {
        this.target = target;


        // Throws, naming the field, if the view is absent or of another type.
        target.mTagGridView = Utils.findRequiredViewAsType(source, R.id.tag_grid_view, "field 'mTagGridView'", NoScrollGridView.class);
    }

    @Override
    public void unbind() {
    }

}
