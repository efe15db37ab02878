package com.zenralix.pslocker;

/**
 * A screen whose toolbar shows the up arrow; BaseActivity maps that arrow to onBackPressed().
 */
public class HomeUpButtonActivity extends BaseActivity {
}
