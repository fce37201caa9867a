/*
 * Shows the cecall layout only; it wires no views and loads no data.
 */
package com.rallarix.robotrs20.fragment;

import com.rallarix.robotrs20.y20cpro_edu.R;

public class CeCallFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.cecall_fragment_layout;
    }
}
