/*
 * Tests the end-of-level dialog and the error dialog for unreadable settings under Robolectric.
 * zeige builds a NextLevelFragment with fixed arguments (level 2, local score 700, total 900),
 * gives it the PlayActivity, shows it under the tag MyFragment and lets the main looper run so the
 * fragment's view exists. The tests then read the dialog's views, press its buttons and check what
 * PlayActivity shows or which intents it starts.
 */
package de.melrevik.goldgraeber;

import static de.melrevik.goldgraeber.Hilfe.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    /**
     * The activity is set in f.cont as well as passed to show. The newgame flag decides which
     * buttons the dialog offers and what the start button says, as the two tests below check.
     */
    private NextLevelFragment zeige(PlayActivity p, boolean newgame) {
        NextLevelFragment f = new NextLevelFragment();
        Bundle b = new Bundle();
        b.putString("uniqueGUID", "g-1");
        b.putBoolean("newgame", newgame);
        b.putInt("level", 2);
        b.putInt("localscore", 700);
        b.putInt("totalscore", 900);
        f.setArguments(b);
        f.cont = p;
        f.show(p.getFragmentManager(), "MyFragment");
        idle(10);
        return f;
    }

    @Test
    public void nextLevelDialogStartsTheNextLevelInPlayActivity() {
        PlayActivity p = starte(PlayActivity.class, null);
        NextLevelFragment f = zeige(p, false);
        View v = f.getView();
        assertEquals("Score:", ((TextView) v.findViewById(R.id.tvHead)).getText().toString());
        assertEquals(700, ((CounterView) v.findViewById(R.id.cvLocalScore)).getValue());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.btnStartTutorial).getVisibility());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.btnShare).getVisibility());
        Button start = (Button) v.findViewById(R.id.btnStartNextLevel);
        assertEquals("Start level 2", start.getText().toString());
        // The start button begins disabled, so enableNextLevelButton has to come before the click.
        assertFalse(start.isEnabled());
        f.enableNextLevelButton();
        start.performClick();
        // idle lets the fragment transaction that closes the dialog run before the fragment
        // manager is asked for the tag.
        idle(10);
        assertNull(p.getFragmentManager().findFragmentByTag("MyFragment"));
        // 22 + 4 columns, 10 on the board
        assertEquals(16, ((CounterView) p.findViewById(R.id.cvLeft)).getValue());
    }

    @Test
    public void newGameDialogOffersTutorialAndSharing() {
        PlayActivity p = starte(PlayActivity.class, null);
        View v = zeige(p, true).getView();
        assertEquals("Start over", ((Button) v.findViewById(R.id.btnStartNextLevel)).getText().toString());
        v.findViewById(R.id.btnShare).performClick();
        // The share button starts an activity whose intent carries the total score, 900, as the
        // extra punkte.
        assertEquals(900, shadowOf(p).getNextStartedActivity().getIntExtra("punkte", 0));
        v.findViewById(R.id.btnStartTutorial).performClick();
        // The tutorial button opens PlayActivity's pop-up window showing the first tutorial text.
        assertEquals(p.getString(R.string.tutStr1), ((TextView) p.popUpWindow.getContentView()).getText().toString());
    }

    @Test
    public void nextLevelFragmentActivityShowsTheDialogLayout() {
        NextLevelFragmentActivity a = starte(NextLevelFragmentActivity.class, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnStartNextLevel).getVisibility());
        assertNotNull(a.findViewById(R.id.cvLocalScore));
    }

    @Test
    public void unreadableSettingsShowAnErrorAndGoOn() {
        // A highestlevel stored as the text x cannot be read as a number. Both activities must
        // then show an alert whose message starts with the loadSettings error text and which
        // closes on its positive button.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, 0).edit().putString("highestlevel", "x").commit();
        for (Class<? extends android.app.Activity> c : new Class[]{MainActivity.class, GameOverActivity.class}) {
            starte(c, null);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(d.isShowing());
            assertTrue(shadowOf(d).getMessage().toString().startsWith("Fehler in loadSettings"));
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(10);
            assertFalse(d.isShowing());
            // Resetting the shadow keeps getLatestAlertDialog from handing the first activity's
            // dialog to the second round of the loop.
            ShadowAlertDialog.reset();
        }
    }
}
