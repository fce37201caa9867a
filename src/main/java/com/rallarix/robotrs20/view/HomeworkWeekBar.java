/*
 * Week-day header for the calendar library that inflates homework_week_bar into itself on a white
 * background.
 */
package com.rallarix.robotrs20.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;

import com.haibin.calendarview.WeekBar;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class HomeworkWeekBar extends WeekBar {


    public HomeworkWeekBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.homework_week_bar,this,true);
        setBackgroundColor(Color.WHITE);
    }
}
