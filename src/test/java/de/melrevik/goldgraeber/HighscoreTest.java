/*
 * Checks how a highscore list reaches GameOverActivity. spielBisGameOver taps the rest timer until
 * the board goes inactive, lets the looper run, and starts the GameOverActivity that PlayActivity
 * launched. One test first saves three scores to a local HighscoreServer over HTTP and lets
 * PlayActivity download them. The other hands PlayActivity a list text directly.
 */
package de.melrevik.goldgraeber;

import static de.melrevik.goldgraeber.Hilfe.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.android.util.concurrent.InlineExecutorService;

import java.net.HttpURLConnection;
import java.net.URL;

import highscore.HighscoreServer;

@RunWith(RobolectricTestRunner.class)
public class HighscoreTest {

    private GameOverActivity spielBisGameOver(PlayActivity p) {
        while (((GoldgraeberView) p.findViewById(R.id.ggView)).getGameActive()) {
            tippe(p, R.id.cvRestTime);
        }
        idle(10);
        return weiter(p, GameOverActivity.class);
    }

    @Test
    public void downloadedListReachesGameOverRank() throws Exception {
        // The server listens on ports 443 and 80 using the keystore under target. The finally
        // block stops it even when an assertion fails.
        HighscoreServer server = HighscoreServer.start(443, 80, "target/highscore.jks", "highscore");
        try {
            for (int punkte : new int[]{90000, 10, 80000}) {
                HttpURLConnection c = (HttpURLConnection) new URL("http://www.highscore.example/savetohighscore.php?action=savehighscore&punkte=" + punkte + "&spieler=A&guid=g&level=0").openConnection();
                assertEquals(200, c.getResponseCode());
            }
            // With the inline executor, an AsyncTask that PlayActivity starts runs through at once
            // instead of waiting on a background queue.
            ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
            PlayActivity p = starte(PlayActivity.class, null);
            idle(10);
            GameOverActivity g = spielBisGameOver(p);
            // The three saved scores arrive highest first: 90000 at index 0 and 10 at index 2. A
            // game score between 10 and 80000 can therefore take rank 3.
            assertEquals(3, g.getIntent().getIntExtra("highscorecount", 0));
            assertEquals(90000, g.getIntent().getIntExtra("highscorepunkte0", 0));
            assertEquals(10, g.getIntent().getIntExtra("highscorepunkte2", 0));
            assertEquals("Possible rank: 3", ((TextView) g.findViewById(R.id.tvPossibleRang2)).getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void malformedEntryIsSkipped() {
        PlayActivity p = starte(PlayActivity.class, null);
        // Of the four entries separated by '*', only '#1;500' and '#4;300' are kept, as the count
        // of 2 and rank 4 at index 1 show. The entry with the score x and the entry without '#'
        // are skipped.
        p.processHighscoreList("<highscore><hsreihe>#1;500*#2;x*2;400*#4;300</hsreihe></highscore>");
        GameOverActivity g = spielBisGameOver(p);
        assertEquals(2, g.getIntent().getIntExtra("highscorecount", 0));
        assertEquals(4, g.getIntent().getIntExtra("highscorerang1", 0));
    }
}
