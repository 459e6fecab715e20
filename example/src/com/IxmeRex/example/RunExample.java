package com.IxmeRex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Robolectric as the host: launches ExampleGameActivity against the account server at
 * -Dserver.url (loopback by default) and prints the screen the SDK shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleGameActivity.class)
                .putExtra(ExampleGameActivity.EXTRA_SERVER_URL, System.getProperty("server.url", "http://127.0.0.1:8080/"));
        Robolectric.buildActivity(ExampleGameActivity.class, intent).setup();

        // A stored session is checked with the server first; Volley answers on the main looper.
        Dialog screen = null;
        for (int i = 0; i < 500 && screen == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            screen = ShadowDialog.getLatestDialog();
            Thread.sleep(20);
        }
        System.out.println("Screen shown: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
    }
}
