package com.evvizo.newtiku.activity;

/**
 * The main screen.
 */
public class MainActivity extends BaseActivity {
}
