/*
 * Starts MainActivity through its whole lifecycle and checks the first screen. With no stored
 * level there is no continue button; the new game button is shown; a 36-character guid is written
 * to the preferences; and a pop-up window is showing after 600 ms of looper time. After a pause
 * the pop-up is closed and stays closed. Back moves the task to the background.
 */
package de.melrevik.goldgraeber;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsMenuStoresGuidAndShowsStars() {
        ActivityController<MainActivity> ac = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = ac.get();
        assertEquals(View.GONE, a.findViewById(R.id.btnContinue).getVisibility());
        assertEquals("New game", ((Button) a.findViewById(R.id.btnNeuesSpiel)).getText().toString());
        String guid = a.getSharedPreferences(MainActivity.PREFS_NAME, 0).getString("guid", "");
        assertEquals(36, guid.length());
        // 600 ms of main-looper time lets the delayed pop-up appear.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertTrue(a.findViewById(R.id.adView).getBackground() != null);
        // the pause closes the star, and no pending callback shows another
        ac.pause();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        a.onBackPressed();
        assertTrue(shadowOf(a).isTaskMovedToBack());
    }
}
