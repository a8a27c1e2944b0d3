package com.jalmedor.gamelauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Plays the host's part for the tests and for HostRun: gives the device its MAC, starts each
 * activity the app asks for (Robolectric only records startActivity) and runs the main looper
 * while the app talks to the stand-in server.
 */
public class AppDriver {
    public static final String REGISTERED_MAC = "0a:1b:2c:3d:4e:5f";

    static Activity launch(String mac) {
        setMac(mac);
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    static void setMac(String mac) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Runs the main looper in steps of 50 ms of its clock until the condition holds. */
    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            step();
        }
    }

    static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(10);
    }

    /** Runs the looper until the app asks for an activity, then starts it as the host does. */
    static Activity startNext() throws Exception {
        runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();
    }

    /** Creates, starts and shows the activity an intent names. */
    static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static void runFor(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            step();
        }
    }

    /** The texts of every window that shows now (screens, dialogs, popups), each in brackets. */
    static String shownTexts() {
        String texts = "";
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            texts += texts(window);
        }
        return texts;
    }

    private static String texts(View view) {
        if (!view.isShown()) {
            return "";
        }
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0
                ? " [" + ((TextView) view).getText() + "]" : "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text += texts(((ViewGroup) view).getChildAt(i));
            }
        }
        return text;
    }

    static MainLobbyActivity openLobby() throws Exception {
        launch(REGISTERED_MAC);
        MainLobbyActivity lobby = (MainLobbyActivity) startNext();
        runUntil(() -> lobby.textViewBalance.length() > 0 && lobby.layoutCategory.getChildCount() > 0);
        return lobby;
    }
}
