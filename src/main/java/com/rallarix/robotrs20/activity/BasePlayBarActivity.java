/*
 * Adds nothing to BaseActivity; subclasses get its lifecycle order, progress dialog and keyboard
 * hiding unchanged.
 */
package com.rallarix.robotrs20.activity;

public abstract class BasePlayBarActivity extends BaseActivity {
}
