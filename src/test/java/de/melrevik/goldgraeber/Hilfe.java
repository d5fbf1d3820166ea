package de.melrevik.goldgraeber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * What the tests do as a player: start screens, tap views and board cells.
 */
class Hilfe {

    static <T extends Activity> T starte(Class<T> c, Intent i) {
        // Sounds of length 0: a player's completion comes on the next idle()
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(0, 0));
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Starts the activity that a started before, with a's intent. */
    static <T extends Activity> T weiter(Activity a, Class<T> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        org.junit.Assert.assertEquals(c.getName(), i.getComponent().getClassName());
        return starte(c, i);
    }

    static void tippe(View v, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    static void tippe(Activity a, int id) {
        tippe(a.findViewById(id), 1, 1);
    }

    static void tippeZelle(GoldgraeberView gg, int col, int row) {
        int c = gg.col2X(1);
        tippe(gg, gg.getMarginX() + gg.col2X(col) + c / 2f, gg.getMarginY() + gg.col2Y(row) + c / 2f);
    }

    /** Colours the board as a chequer of the colours 0 and 1, so that it holds no group. */
    static void schachbrett(GoldgraeberView gg) {
        for (TStein[] spalte : gg.feld) {
            for (TStein s : spalte) {
                if (s != null) {
                    s.farbe = (s.px + s.py) % 2;
                }
            }
        }
    }

    static int steine(GoldgraeberView gg, int col) {
        int n = 0;
        for (TStein s : gg.feld[col]) {
            n += s != null ? 1 : 0;
        }
        return n;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
