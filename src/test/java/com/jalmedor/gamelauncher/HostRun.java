package com.jalmedor.gamelauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its host does here, against a stand-in server that is already running, and
 * prints each screen it reaches (the activity and its visible texts) and each change of them. The
 * test suite does not run it; the README gives its command:
 * mvn -B -q test -Dtest=HostRun -Dmac=0a:1b:2c:3d:4e:5f -Dseconds=60
 */
@RunWith(RobolectricTestRunner.class)
public class HostRun {

    @Test
    public void run() throws Exception {
        long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 60);
        AppDriver.setMac(System.getProperty("mac", AppDriver.REGISTERED_MAC));
        List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        screens.add(Robolectric.buildActivity(SplashScreenActivity.class).setup());
        String shown = "";
        int toasts = 0;
        while (System.currentTimeMillis() < end) {
            AppDriver.step();
            Thread.sleep(40);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                screens.add(AppDriver.start(next));
            }
            for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
                if (screen.get().isFinishing()) {
                    screen.pause().stop().destroy();
                    screens.remove(screen);
                }
            }
            String now = screens.isEmpty() ? "" : screens.get(screens.size() - 1).get().getClass().getSimpleName() + ":";
            now += AppDriver.shownTexts();
            if (!now.equals(shown)) {
                System.out.println("SCREEN " + now);
                shown = now;
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
