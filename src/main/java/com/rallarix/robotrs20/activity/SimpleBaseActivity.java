/*
 * Base activity that pushes each instance onto ActivityStack in onCreate and removes it in
 * onDestroy; subclasses overriding either must call super to keep the stack in step.
 */
package com.rallarix.robotrs20.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.rallarix.robotrs20.utils.ActivityStack;

/*
* 基类
* */
public abstract class SimpleBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.push(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.remove(this);
    }
}
