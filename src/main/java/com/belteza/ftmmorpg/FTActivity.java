package com.belteza.ftmmorpg;

import android.app.Activity;

/**
 * Base of the game's menu activities (main menu, register, settings, credits, share, extra
 * stuff): each lays out its own screen in onStart.
 */
public class FTActivity extends Activity {
}
