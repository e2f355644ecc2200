package com.dravotro.teenmail.activity;

import android.app.Activity;

/**
 * Base of the app's screens.
 */
public class DKMailActivity extends Activity {
}
