package com.evvizo.newtiku.activity;

/**
 * The news page of a home banner (extra "webdata", the page's URL). Its content, ZiXunInforFragment,
 * comes with the news page's own work.
 */
public class ZiXunInforActivity extends BaseActivity {
}
