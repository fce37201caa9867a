/*
 * Builds a title bar by inflating appbar_layout into this RelativeLayout and setting up its back
 * icon, title, control button, menu icon and check box from myBarAttr attributes. The bar is the
 * click listener for four of those children and forwards each click to one of three listener
 * interfaces, passing the bar itself rather than the clicked child. The public setters change the
 * child views after construction and can be called in any order.
 */
package com.rallarix.robotrs20.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallarix.robotrs20.y20cpro_edu.R;

public class CustomAppBar extends RelativeLayout implements View.OnClickListener {

    private Button   controlButton;
    private TextView titleView;
    private ImageView menuIcon;
    private ImageView backIcon;
    private CheckBox chooseCheckBox;
    private OnBackClickListener backClickListener;
    private OnMenuClickListener menuClickListener;
    private OnMoreClickListener moreClickListener;
    /**
     * Color read at construction; setBgColor repaints the background without updating it.
     */
    private int bgColor;

    public interface OnBackClickListener {
        void onBackClick(View view);
    }

    public interface OnMoreClickListener {
        void onMoreClick(View view);
    }

    public interface OnMenuClickListener {
        void onMenuClick(View view);
    }

    public CustomAppBar(Context context) {
        this(context, null);
    }

    public CustomAppBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomAppBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // attachToRoot true makes the inflated views children of this bar, so the findViewById
        // calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.appbar_layout, this, true);
        backIcon = findViewById(R.id.back_iv);
        controlButton = findViewById(R.id.more_btn);
        titleView = findViewById(R.id.title_tv);
        menuIcon = findViewById(R.id.menu_btn);
        chooseCheckBox = findViewById(R.id.choose_cb);
        // Attributes are read by their index in the myBarAttr styleable
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.myBarAttr);
        String rightText = typedArray.getString(R.styleable.myBarAttr_bar_right_text);
        String titleText = typedArray.getString(R.styleable.myBarAttr_bar_title_text);
        boolean isShowControlBtn = typedArray.getBoolean(R.styleable.myBarAttr_bar_show_control_btn, false);
        boolean isShowMenuIcon = typedArray.getBoolean(R.styleable.myBarAttr_bar_show_menu_icon, false);
        // Defaults to status_bar_blue when the attribute is absent.
        bgColor = typedArray.getColor(R.styleable.myBarAttr_bar_bg_color, getResources().getColor(R.color.status_bar_blue));
        Drawable barBg = typedArray.getDrawable(R.styleable.myBarAttr_bar_bg_drawable);
        boolean isShowCheckBox = typedArray.getBoolean(R.styleable.myBarAttr_bar_show_check_box, false);
        typedArray.recycle();

        // A background drawable wins over the color when both attributes are set.
        if (null != barBg) {
            setBackground(barBg);
        } else {
            setBackgroundColor(bgColor);
        }
        titleView.setText(titleText);
        controlButton.setText(rightText);
        controlButton.setVisibility(isShowControlBtn ? VISIBLE : GONE);
        menuIcon.setVisibility(isShowMenuIcon ? VISIBLE : GONE);
        chooseCheckBox.setVisibility(isShowCheckBox ? VISIBLE : GONE);
        // The check box and back icon replace each other: a visible check box hides the back icon.
        backIcon.setVisibility(isShowCheckBox ? GONE : VISIBLE);


        controlButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        chooseCheckBox.setOnClickListener(this);
    }

    public int getBgColor() {
        return bgColor;
    }

    public String getControlBtnText(){
        return controlButton.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id. The last branch takes every other id, which here
        // covers both the menu icon and the check box, so a check box click also reaches
        // menuClickListener. A listener that is not set makes the click do nothing.
        if (v.getId() == R.id.back_iv) {
            if (null != backClickListener) {
                backClickListener.onBackClick(CustomAppBar.this);
            }
        } else if (v.getId() == R.id.more_btn) {
            if (null != moreClickListener) {
                moreClickListener.onMoreClick(CustomAppBar.this);
            }
        } else {
            if (null != menuClickListener) {
                menuClickListener.onMenuClick(CustomAppBar.this);
            }
        }
    }

    public void setBgColor(int bgColor) {
        setBackgroundColor(bgColor);
    }

    /**
     * Reports checked-state changes, separately from the click routed through onClick.
     */
    public void setCheckBoxListener(CompoundButton.OnCheckedChangeListener listener){
        chooseCheckBox.setOnCheckedChangeListener(listener);
    }

    public void setCheckBoxText(String text){
        chooseCheckBox.setText(text);
    }

    public void setControlBtnClickable(boolean clickable){
        controlButton.setClickable(clickable);
    }

    /**
     * Only the text color changes, white when ready and gray1 otherwise; clickability is set
     * through setControlBtnClickable.
     */
    public void setControlBtnStateReady(boolean isReady){
        controlButton.setTextColor(isReady ? getResources().getColor(R.color.white)
                : getResources().getColor(R.color.gray1));
    }

    /**
     * Setting text also shows the button, even if the attributes hid it.
     */
    public void setControlBtnText(String text) {
        controlButton.setVisibility(VISIBLE);
        controlButton.setText(text);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setControlBtnVisible(int visible) {
        controlButton.setVisibility(visible);
    }

    public void setMenuBtnVisible(int visible) {
        menuIcon.setVisibility(visible);
    }

    /**
     * Setting a new image also makes the menu icon visible.
     */
    public void setMenuDrawable(int drawable) {
        if (null != menuIcon) {
            menuIcon.setImageResource(drawable);
            menuIcon.setVisibility(VISIBLE);
        }
    }

    public void setOnBackClickListener(OnBackClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    public void setOnMenuClickListener(OnMenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    public void setOnMoreClickListener(OnMoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }
}
