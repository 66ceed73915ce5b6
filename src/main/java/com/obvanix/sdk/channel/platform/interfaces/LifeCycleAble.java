/*
 * Lets an implementation follow the game's main activity: each method mirrors an Activity callback
 * and receives that activity, and onActivityResult also passes the request code, result code and
 * data.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity lifecycle forwards of the game's main activity.
 */
public interface LifeCycleAble {

    public void onResume(Activity activity);

    public void onStart(Activity activity);

    public void onPause(Activity activity);

    public void onStop(Activity activity);

    public void onDestroy(Activity activity);

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public void onRestart(Activity activity);
}
