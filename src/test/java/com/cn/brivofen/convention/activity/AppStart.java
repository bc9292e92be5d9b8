/*
 * Launches the app under Robolectric after AppTestSupport.start, then follows the chain of started
 * screens. For each screen it runs the main looper, waits 1.5 s for replies from other threads,
 * prints the visible texts, and builds the next started activity from its intent. It stops after
 * three screens, or sooner when a screen starts none.
 */
package com.cn.brivofen.convention.activity;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The program's start under Robolectric, its host here (README): the stand-in server, then the launcher;
 * prints what each screen shows until one starts no other. Not a test: run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppTestSupport.start();
        Activity screen = Robolectric.buildActivity(ExhibitionMainActivity.class).setup().get();
        for (int i = 0; i < 3 && screen != null; i++) {
            // A condition that is already true makes waitUntil idle the main looper once and
            // return.
            AppTestSupport.waitUntil("the screen to load", () -> true);
            // Gives replies on other threads time to arrive, and the idle that follows delivers
            // what they posted.
            Thread.sleep(1500);
            AppTestSupport.waitUntil("the screen to load", () -> true);
            System.out.println("== " + screen.getClass().getSimpleName() + "\n"
                    + AppTestSupport.texts(screen.getWindow().getDecorView()));
            Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
            // The intent itself is passed to the next activity so that its extras arrive there.
            screen = next == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
        }
    }
}
