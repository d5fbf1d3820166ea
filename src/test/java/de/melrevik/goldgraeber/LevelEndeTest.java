/*
 * Plays PlayActivity from a given level and column count to its end, then follows the screens that
 * come next: NextLevelActivity when the target is reached, GameOverActivity when the board fills,
 * then ShareActivity and MainActivity. spiel builds the start intent with a level, a column count,
 * 500 points and a guid. rang starts GameOverActivity or NextLevelActivity with a score and a
 * highscore list given as rank/points pairs, and returns the rank text, or null if that view is
 * hidden.
 */
package de.melrevik.goldgraeber;

import static de.melrevik.goldgraeber.Hilfe.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class LevelEndeTest {

    private SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, 0);
    }

    private Intent spiel(int level, int colcount) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class);
        i.putExtra("level", level);
        i.putExtra("colcount", colcount);
        i.putExtra("punkte", 500);
        i.putExtra("guid", "g-1");
        return i;
    }

    @Test
    public void levelEndPaysFreeColumnsThenNextLevelStartsWithFourMoreColumns() {
        // Level 2 with 11 columns: the first rest-timer tap brings in a column and the second tap
        // ends the level.
        PlayActivity p = starte(PlayActivity.class, spiel(2, 11));
        GoldgraeberView gg = (GoldgraeberView) p.findViewById(R.id.ggView);
        tippe(p, R.id.cvRestTime);
        // frei counts the empty columns at the far end before the final tap. Each of them is paid
        // at the level's end.
        int frei = 0;
        while (steine(gg, GoldgraeberView.COLS - 1 - frei) == 0) {
            frei++;
        }
        // the target is reached: the forced move and each free column pay level*100
        tippe(p, R.id.cvRestTime);
        assertFalse(gg.getGameActive());
        // a pause during the end sound plays it again on resume
        p.onPause();
        p.onResume();
        idle(10);
        NextLevelActivity n = weiter(p, NextLevelActivity.class);
        // The sum is the start of 500, plus 200 for the first tap's move, 200 for the forced move
        // and 200 per free column. For example, frei = 5 gives 500 + 400 + 1000 = 1900. The
        // dialog's local score leaves out the starting 500.
        int punkte = 500 + 200 + 200 + frei * 200;
        assertEquals(punkte - 500, ((CounterView) n.findViewById(R.id.cvLocalScore)).getValue());
        assertEquals(View.INVISIBLE, n.findViewById(R.id.tvPossibleRang).getVisibility());
        assertTrue(n.findViewById(R.id.cvLocalScore).getLayoutParams().width <= n.getWindow().getDecorView().getWidth() / 2);
        n.findViewById(R.id.btnGoAhead).performClick();
        PlayActivity p3 = weiter(n, PlayActivity.class);
        // Level 3 starts with the points carried over from level 2.
        assertEquals(3, ((CounterView) p3.findViewById(R.id.cvLevel)).getValue());
        assertEquals(punkte, ((CounterView) p3.findViewById(R.id.cvMain)).getValue());
        // 15 columns: 10 on the board, 5 left
        assertEquals(5, ((CounterView) p3.findViewById(R.id.cvLeft)).getValue());
    }

    @Test
    public void gameOverRaisesHighestLevelAndSharesTheScore() throws Exception {
        // The stored highest level, 3, is below the level played, 4, so game over must raise it.
        // The stored guid and name later fill the share form.
        settings().edit().putInt("highestlevel", 3).putString("guid", "g-1").putString("name", "Anna").commit();
        // With 40 columns to go, the board fills before the target, so tapping the rest timer runs
        // until game over.
        PlayActivity p = starte(PlayActivity.class, spiel(4, 40));
        while (((GoldgraeberView) p.findViewById(R.id.ggView)).getGameActive()) {
            tippe(p, R.id.cvRestTime);
        }
        p.onPause();
        p.onResume();
        idle(10);
        GameOverActivity g = weiter(p, GameOverActivity.class);
        assertEquals(4, settings().getInt("highestlevel", 0));
        // Leaving without sharing goes to MainActivity. The same GameOverActivity is then used
        // again to try the upload button.
        g.findViewById(R.id.btnWeiterOhneTeilen).performClick();
        weiter(g, MainActivity.class);

        g.findViewById(R.id.btnUpload).performClick();
        ShareActivity s = weiter(g, ShareActivity.class);
        EditText eName = (EditText) s.findViewById(R.id.eName);
        assertEquals("Anna", eName.getText().toString());
        eName.setText("Bob");
        // Uploading stores the edited name and starts a view intent whose query carries the score,
        // name, guid, level and hash.
        s.findViewById(R.id.btnUpload).performClick();
        assertEquals("Bob", settings().getString("name", ""));
        Intent browser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Uri u = browser.getData();
        String score = u.getQueryParameter("punkte");
        assertEquals(String.valueOf(g.getIntent().getIntExtra("punkte", 0)), score);
        assertEquals("Bob", u.getQueryParameter("spieler"));
        assertEquals("g-1", u.getQueryParameter("guid"));
        // The uploaded level is 3, while level 4 was played.
        assertEquals("3", u.getQueryParameter("level"));
        // The hash is the MD5 of name, score, guid, level and a fixed suffix, joined by spaces. It
        // is written as 32 lowercase hex digits, and %032x keeps any leading zeros.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("Bob " + score + " g-1 3 <HIGHSCORE_SECRET>").getBytes());
        assertEquals(String.format("%032x", new BigInteger(1, md5)), u.getQueryParameter("hash"));
        s.findViewById(R.id.btnWeiterOhneTeilen).performClick();
        weiter(s, MainActivity.class);

        // a lower level never lowers the stored one
        Intent i = new Intent();
        i.putExtra("level", 2);
        starte(GameOverActivity.class, i);
        assertEquals(4, settings().getInt("highestlevel", 0));
    }

    /**
     * liste holds rank/points pairs. For {1, 500, 4, 300} the intent gets highscorecount 2,
     * highscorerang0 1, highscorepunkte0 500, highscorerang1 4 and highscorepunkte1 300. Integer
     * division drops an odd trailing value.
     */
    private String rang(Class<? extends Activity> c, int tvId, int punkte, int... liste) {
        Intent i = new Intent();
        i.putExtra("punkte", punkte);
        i.putExtra("highscorecount", liste.length / 2);
        for (int k = 0; k < liste.length / 2; k++) {
            i.putExtra("highscorerang" + k, liste[2 * k]);
            i.putExtra("highscorepunkte" + k, liste[2 * k + 1]);
        }
        TextView tv = (TextView) starte(c, i).findViewById(tvId);
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
    }

    @Test
    public void possibleRankFromTheList() {
        // The ranks jump from 1 to 4 to 5. So 400, below 500 and above 300, could take the free
        // ranks 2 - 3. 250 lands just ahead of the 200 at rank 5 and takes rank 5. 200 ties the
        // last entry and gets the rank after it, 6.
        int[] liste = {1, 500, 4, 300, 5, 200};
        for (Class<? extends Activity> c : new Class[]{GameOverActivity.class, NextLevelActivity.class}) {
            int tv = c == GameOverActivity.class ? R.id.tvPossibleRang2 : R.id.tvPossibleRang;
            assertEquals("Possible rank: 1", rang(c, tv, 600, liste));
            assertEquals("Possible rank: 2 - 3", rang(c, tv, 400, liste));
            assertEquals("Possible rank: 5", rang(c, tv, 250, liste));
            assertEquals("Possible rank: 6", rang(c, tv, 200, liste));
        }
    }

    @Test
    public void noRankWithoutList() {
        // Without a list in the intent, both rank views stay hidden, so rang returns null.
        assertNull(rang(GameOverActivity.class, R.id.tvPossibleRang2, 600));
        assertNull(rang(NextLevelActivity.class, R.id.tvPossibleRang, 600));
    }
}
