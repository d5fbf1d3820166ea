/*
 * Plays PlayActivity as a user would, through the helper taps. neuesSpiel starts MainActivity and
 * follows its new game button; wert reads a CounterView. Most tests colour the board as a chequer
 * with no group, set chosen bricks to gold straight in the grid, and tap cells. They then check
 * bricks per column, where brick objects moved, and the score, level and column counters. The rest
 * timer and the lightning item are driven by tapping them or by drawing them onto a bitmap, which
 * runs their time checks.
 */
package de.melrevik.goldgraeber;

import static de.melrevik.goldgraeber.Hilfe.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpielTest {

    private PlayActivity neuesSpiel() {
        MainActivity m = starte(MainActivity.class, null);
        m.findViewById(R.id.btnNeuesSpiel).performClick();
        return weiter(m, PlayActivity.class);
    }

    private int wert(PlayActivity p, int id) {
        return ((CounterView) p.findViewById(id)).getValue();
    }

    @Test
    public void newGameStartsLevelOneWithTenFullColumns() {
        PlayActivity p = neuesSpiel();
        GoldgraeberView gg = (GoldgraeberView) p.findViewById(R.id.ggView);
        for (int x = 0; x < GoldgraeberView.COLS; x++) {
            assertEquals(x < 10 ? 10 : 0, steine(gg, x));
        }
        assertEquals(0, wert(p, R.id.cvMain));
        assertEquals(1, wert(p, R.id.cvLevel));
        // Level 1's target is 22 columns with 10 on the board, so 12 are left.
        assertEquals(12, wert(p, R.id.cvLeft));
        assertEquals(10000, ((RestTime) p.findViewById(R.id.cvRestTime)).interval);
        assertEquals(60000, ((SpecialItem) p.findViewById(R.id.siKillOne)).interval);
        assertTrue(gg.getGameActive());
    }

    @Test
    public void continueStartsAtStoredLevel() {
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, 0).edit().putInt("highestlevel", 3).commit();
        MainActivity m = starte(MainActivity.class, null);
        Button btnContinue = (Button) m.findViewById(R.id.btnContinue);
        assertEquals("Continue at level 3", btnContinue.getText().toString());
        btnContinue.performClick();
        PlayActivity p = weiter(m, PlayActivity.class);
        assertEquals(3, wert(p, R.id.cvLevel));
        // target (3-1)*4+22 = 30 columns, 10 on the board
        assertEquals(20, wert(p, R.id.cvLeft));
    }

    @Test
    public void tapOnGoldGroupRemovesItPaysAndBricksFall() {
        PlayActivity p = neuesSpiel();
        GoldgraeberView gg = (GoldgraeberView) p.findViewById(R.id.ggView);
        schachbrett(gg);
        // oben is the top brick of column 1. It falls two rows as the two gold bricks below it go,
        // then column 1 closes up to column 0, so it ends at (0,2).
        TStein oben = gg.feld[1][0];
        for (int y = 0; y < GoldgraeberView.ROWS; y++) {
            gg.feld[0][y].farbe = GoldgraeberView.GOLD;
        }
        gg.feld[1][8].farbe = GoldgraeberView.GOLD;
        gg.feld[1][9].farbe = GoldgraeberView.GOLD;
        // The all-gold column 0 joins (1,8) and (1,9) through (0,8) and (0,9), giving one group of
        // 12.
        tippeZelle(gg, 0, 9);
        // 12 gold bricks: 12*12*20; column 0 emptied and closed up, the rest of column 1 fell
        assertEquals(2880, wert(p, R.id.cvMain));
        assertSame(oben, gg.feld[0][2]);
        assertEquals(8, steine(gg, 0));
        // Closing up shifts columns 1..9 to 0..8. Column 0 now holds the 8 bricks left of the old
        // column 1, column 8 is full and column 9 is empty.
        assertEquals(10, steine(gg, 8));
        assertEquals(0, steine(gg, 9));
    }

    @Test
    public void singleBrickAndInactiveBoardIgnoreTaps() {
        PlayActivity p = neuesSpiel();
        GoldgraeberView gg = (GoldgraeberView) p.findViewById(R.id.ggView);
        schachbrett(gg);
        // In the chequer, (4,4) has no neighbour of its colour, so a group of one is not taken.
        tippeZelle(gg, 4, 4);
        assertEquals(10, steine(gg, 4));
        // Colour 1 joins (4,4) with its four neighbours, all colour 1, into a group of five, three
        // of them in column 4. While the game is inactive the tap changes nothing; once it is
        // active again, column 4 goes from 10 to 7.
        gg.feld[4][4].farbe = 1;
        gg.setGameActive(false);
        tippeZelle(gg, 4, 4);
        assertEquals(10, steine(gg, 4));
        gg.setGameActive(true);
        tippeZelle(gg, 4, 4);
        assertEquals(7, steine(gg, 4));
    }

    @Test
    public void restTimerTapMovesForwardUntilGameOver() {
        PlayActivity p = neuesSpiel();
        GoldgraeberView gg = (GoldgraeberView) p.findViewById(R.id.ggView);
        TStein ecke = gg.feld[0][0];
        // One rest-timer tap moves every column on and fills column 0 anew. The corner brick is
        // now at (1,0), one column fewer is left, and level 1 pays 100.
        tippe(p, R.id.cvRestTime);
        assertSame(ecke, gg.feld[1][0]);
        assertEquals(10, steine(gg, 0));
        assertEquals(11, wert(p, R.id.cvLeft));
        assertEquals(100, wert(p, R.id.cvMain));
        // The loop taps at most six more times and stops if the game ends. After it, the last
        // column is full, and the next tap ends the game.
        for (int i = 0; i < 6 && gg.getGameActive(); i++) {
            tippe(p, R.id.cvRestTime);
        }
        assertFalse(gg.canMoveForward());
        tippe(p, R.id.cvRestTime);
        assertFalse(gg.getGameActive());
        idle(10);
        weiter(p, GameOverActivity.class);
    }

    @Test
    public void restTimerRunningOutMovesForwardWithoutPay() throws Exception {
        PlayActivity p = neuesSpiel();
        RestTime rt = (RestTime) p.findViewById(R.id.cvRestTime);
        // A target time 1 ms ahead has passed after the sleep, so drawing the timer runs it out. A
        // column comes in as with a tap, but no points are paid.
        rt.setTargetTime(1);
        Thread.sleep(5);
        rt.draw(new Canvas(Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));
        assertEquals(11, wert(p, R.id.cvLeft));
        assertEquals(0, wert(p, R.id.cvMain));
    }

    @Test
    public void lightningRemovesOneSingleBrickOnceArmed() throws Exception {
        PlayActivity p = neuesSpiel();
        GoldgraeberView gg = (GoldgraeberView) p.findViewById(R.id.ggView);
        SpecialItem blitz = (SpecialItem) p.findViewById(R.id.siKillOne);
        Canvas c = new Canvas(Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888));
        schachbrett(gg);
        // Shortening the wait by more than its 60000 ms interval makes the next draw arm the
        // lightning.
        blitz.shortenRestTime(61000);
        blitz.draw(c);
        // armed, unused: it disarms when the blinking ends
        tippe(p, R.id.siKillOne);
        // Sleeping past the blinking means the next draw disarms the item, so the tap on the lone
        // brick at (3,9) is refused.
        Thread.sleep(3100);
        blitz.draw(c);
        tippeZelle(gg, 3, 9);
        assertEquals(10, steine(gg, 3));
        // After disarming, the item can be tapped again, and this time the lone tapped brick is
        // taken.
        tippe(p, R.id.siKillOne);
        tippeZelle(gg, 3, 9);
        assertEquals(9, steine(gg, 3));
        // the wait starts again: neither the lightning nor a single brick take a tap
        blitz.draw(c);
        tippe(p, R.id.siKillOne);
        tippeZelle(gg, 5, 0);
        assertEquals(10, steine(gg, 5));
        assertEquals(60000, blitz.interval);
    }

    /**
     * Colours columns x1..x2 gold from row y1 down to the bottom row.
     */
    private void gold(GoldgraeberView gg, int x1, int x2, int y1) {
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y < GoldgraeberView.ROWS; y++) {
                gg.feld[x][y].farbe = GoldgraeberView.GOLD;
            }
        }
    }

    @Test
    public void goldPaysByTiersOfTenBricks() {
        PlayActivity p = neuesSpiel();
        GoldgraeberView gg = (GoldgraeberView) p.findViewById(R.id.ggView);
        schachbrett(gg);
        gold(gg, 9, 9, 0);
        // Column 9 alone holds 10 gold bricks. Gold pays the count squared times ten times its
        // tier of ten (1 for up to 10, 2 for 11..20, and so on), so 10 bricks pay 10·10·10 = 1000,
        // as 12 bricks paid 12·12·20 above.
        tippeZelle(gg, 9, 0);
        assertEquals(1000, wert(p, R.id.cvMain));
        gold(gg, 0, 1, 0);
        gold(gg, 2, 2, 5);
        // Columns 0 and 1 and the lower half of column 2 make 25 joined gold bricks, tier 3:
        // 25·25·30 = 18750.
        tippeZelle(gg, 0, 0);
        assertEquals(1000 + 18750, wert(p, R.id.cvMain));
        gold(gg, 1, 3, 0);
        gold(gg, 4, 4, 9);
        // The last tap emptied columns 0 and 1 and the board closed up, so the new columns 1..3
        // are full. Together with (4,9) they make 31 bricks, tier 4: 31·31·40 = 38440.
        tippeZelle(gg, 1, 0);
        assertEquals(1000 + 18750 + 38440, wert(p, R.id.cvMain));
    }

    @Test
    public void randomColumnOnlyWhereThereIsRoomAndNotInTheTutorial() {
        PlayActivity p = neuesSpiel();
        GoldgraeberView gg = (GoldgraeberView) p.findViewById(R.id.ggView);
        // Six random columns fill the room left by the first ten, each placed somewhere among the
        // filled columns. Afterwards all sixteen columns are full and the next call finds no room.
        for (int i = 10; i < GoldgraeberView.COLS; i++) {
            assertTrue(gg.insertRandomCol());
        }
        for (int x = 0; x < GoldgraeberView.COLS; x++) {
            assertEquals(10, steine(gg, x));
        }
        assertFalse(gg.insertRandomCol());
        // A tutorial board refuses random columns even though free columns remain.
        gg.initBricks(10, true, 1);
        assertFalse(gg.insertRandomCol());
    }
}
