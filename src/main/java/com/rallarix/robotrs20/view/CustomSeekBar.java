/*
 * Compound view that inflates seekbar_custom_layout into itself; every constructor chains to the
 * three-argument one, so the layout is inflated exactly once.
 */
package com.rallarix.robotrs20.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.rallarix.robotrs20.y20cpro_edu.R;

public class CustomSeekBar extends LinearLayout {

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // attachToRoot true adds the layout's views directly as children of this LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.seekbar_custom_layout,this,true);
    }
}
