// Stand-in for the Unity engine's player view: a plain View that records every call the activity
// forwards to it, and keeps each UnitySendMessage for the game side to read.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends View {

    /** Messages the game received, each as "GameObject.Method:argument". */
    public static final List<String> messages = new ArrayList<>();

    /** Calls the activity made on this player, by name. */
    public final List<String> calls = new ArrayList<>();

    public final IUnityPlayerLifecycleEvents lifecycleEvents;

    public UnityPlayer(Activity activity, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(activity);
        this.lifecycleEvents = lifecycleEvents;
        setFocusableInTouchMode(true);
    }

    /**
     * Unity hands the argument to the named method of the named GameObject; this stub only logs it
     * and appends it to messages.
     */
    public static void UnitySendMessage(String gameObject, String method, String argument) {
        Log.i("Unity", gameObject + "." + method + ":" + argument);
        synchronized (messages) {
            messages.add(gameObject + "." + method + ":" + argument);
        }
    }

    public void configurationChanged(Configuration newConfig) {
        calls.add("configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        calls.add("windowFocusChanged:" + hasFocus);
    }

    public boolean injectEvent(KeyEvent event) {
        calls.add("injectEvent");
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        calls.add("onKeyDown:" + keyCode);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        calls.add("onKeyUp:" + keyCode);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        calls.add("onTouchEvent");
        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        calls.add("onGenericMotionEvent");
        return true;
    }

    public void onStart() {
        calls.add("onStart");
    }

    public void onStop() {
        calls.add("onStop");
    }

    /**
     * In Unity this resumes the player; here, like the other lifecycle calls in this stub, it only
     * records its name.
     */
    public void onResume() {
        calls.add("onResume");
    }

    public void onPause() {
        calls.add("onPause");
    }

    public void newIntent(Intent intent) {
        calls.add("newIntent");
    }

    public void lowMemory() {
        calls.add("lowMemory");
    }

    public void destroy() {
        calls.add("destroy");
    }
}
