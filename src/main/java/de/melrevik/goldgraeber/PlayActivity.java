/*
 * Runs one play session of the column-clearing game. onCreate reads the level, score and column
 * target from the launching intent, starts a DownloadHighscoreTask whose text arrives in
 * processHighscoreList, and calls startNewGame, which registers listeners on the rest-time counter
 * and the game view. Each handled rest-time expiry pushes the field forward one column until
 * iCurrentFrom reaches iTargetLevel. Then playEndSound starts the level-end sound and the
 * end-of-level earnings, and both must finish before checkEverythingReadyForNextLevel opens
 * NextLevelActivity. When the field cannot move, gameOver plays the end sound, whose completion
 * opens GameOverActivity; the tutorial path replaces timed play with showNextTutorialFragment
 * steps.
 */
package de.melrevik.goldgraeber;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements AsyncResponse to receive the highscore text, NextLevelFragment's button listener to
 * continue or restart the tutorial, and TutorialFragment's listener, whose callback is empty here.
 */
public class PlayActivity extends ActionBarActivity implements AsyncResponse, NextLevelFragment.OnNextLevelButtonListener, TutorialFragment.OnFragmentInteractionListener {

    /**
     * True from startNewGame until gameOver; the rest-time handler ignores expiries while it is
     * false, and onNextLevelButtonClicked only starts another level while it is true.
     */
    private boolean spielLaeuft;

    /**
     * Filled by processHighscoreList and copied into the intent extras for NextLevelActivity and
     * GameOverActivity; if the response has not been processed yet, highscorecount is sent as 0.
     */
    private ArrayList<highscoreEntry> highscoreArray;

    /**
     * Created and loaded in onResume, then released and set to null in onPause; the iSound fields
     * hold the sample ids it returned and only apply to the current pool.
     */
    private SoundPool sp;

    private int iSoundVorwaerts;
    private int iSoundClick;
    private int iSoundKasse;
    private int iSoundEnde;
    private int iSoundNextLevel;
    private int iSoundStein;
    private int iSoundWarn2;
    private int iSoundNearlyElapsed;
    private int iSoundCleanup;
    private int iSoundBlitzReady;

    /**
     * mediaPlayer1 plays the level-end sound and mediaPlayer2 the game-over sound; their
     * completion listeners, set in onResume, open the next screen.
     */
    public MediaPlayer mediaPlayer1;
    public MediaPlayer mediaPlayer2;

    /**
     * Set by mediaPlayer1's completion and checked together with bEndOfLevelEarningsReady;
     * whichever of the two arrives second opens NextLevelActivity.
     */
    private boolean soundNextLevelCompleted;
    /**
     * Set while mediaPlayer1 or mediaPlayer2 plays. onResume starts a sound that onPause cut off
     * again, so its completion listener still opens the next screen.
     */
    private boolean soundNextLevelPlaying;
    /**
     * Set in gameOver before mediaPlayer2 starts, so onResume can start the game-over sound again
     * after a pause.
     */
    private boolean soundEndePlaying;
    /**
     * Set only by the game view's onEndOfLevelAwardsReady callback.
     */
    private boolean bEndOfLevelEarningsReady;

    /**
     * Lets tutorial steps 5 and 6 handle rest-time expiries; outside the tutorial, expiries are
     * handled regardless of this flag.
     */
    private boolean forceRestTimeAllowed;

    private boolean isTutorial;

    /**
     * Armed by clicking siKillOne; the next accepted brick click consumes it as a single-brick
     * click and restarts the item's wait.
     */
    private boolean bKillModeActive;

    public PopupWindow popUpWindow;
    public PopupWindow popUpWindowPfeil;

    /**
     * Column target of the current level; it comes from the intent (default 22) and grows by 4 for
     * each next level.
     */
    private int iCurrentTargetColCount;
    /**
     * Reward paid for a forced forward step, iLevel * 100, e.g. 300 on level 3.
     */
    private int iCurrentForwardReward;
    private int iTotalScore = 0;
    private int iLocalScore;
    /**
     * Total score at the start of the current level; the follow-up screens receive iTotalScore
     * minus this as the level's own score.
     */
    private int iScoreBefore = 0;
    /**
     * Columns reached so far; it starts at 10 each level, rises by one per forward step, and
     * iTargetLevel - iCurrentFrom is shown as columns left.
     */
    private int iCurrentFrom;
    private int iLevel;

    // Wartezeit in ms, bis der Blitz (siKillOne) wieder bereit ist
    private static final int iIntervalKillOne = 60000;

    /**
     * Static, so it keeps the last value read from the guid extra; it is passed on unchanged to
     * the next activity.
     */
    private static String uniqueGUID;

    private int iTargetLevel;
    /**
     * Grid positions whose clicks onCanClick accepts during the tutorial; the list is cleared at
     * each step, so a step that adds none rejects every click.
     */
    private ArrayList<PosXY> currentTutorialAllowedClicks;

    /**
     * Parses the highscore response into highscoreArray, appending to whatever the list already
     * holds.
     */
    @Override
    public void processHighscoreList(String output) {

        // <highscore><hsreihe>#1;6234090*#2;2388080*#3;1033960*#4;146650*#5;53175*#6;37730*#7;26670*#8;22850*#9;20240*#10;9670</hsreihe></highscore>
        String[] s;
        // The tags around the list are dropped, then tokens are separated by "*". Only a token
        // that consists entirely of "#rank;points" is added; any other token is skipped without
        // notice.
        String hs = output.replaceAll("<[^>]*>", "");
        // For the sample above this yields ten tokens; "#1;6234090", for instance, becomes rank 1
        // with 6234090 points.
        s = hs.split("\\*");
        for (int i = 0; i < s.length; i++) {
            Pattern p = Pattern.compile("#([0-9]+);([0-9]+)$");
            Matcher m = p.matcher(s[i]);
            if(m.matches()) {
                String rang = m.group(1);
                String punkte = m.group(2);
                highscoreEntry he = new highscoreEntry(Integer.parseInt(rang),Integer.parseInt(punkte));
                highscoreArray.add(he);
                Log.w("","rang: "+rang+" punkte: "+punkte);
            }
        }

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    private int currentTutorialStep;

    /**
     * Advances the tutorial by one step: it replaces both popups, then per step sets the text, the
     * popup positions, the allowed clicks and whether rest-time expiries count. It is called once
     * after the 1000 ms delay in onCreate, from the game view's onClicked, after each handled
     * rest-time expiry in the tutorial, and when the tutorial is restarted from NextLevelFragment.
     */
    private void showNextTutorialFragment() {
        currentTutorialStep++;
        // 999 keeps iTargetLevel far above iCurrentFrom, so the tutorial's forward steps do not
        // take the end-of-level branch.
        iTargetLevel = 999;

        View mainLayoutFL = findViewById(R.id.playLayoutFL);
        GoldgraeberView ggView = (GoldgraeberView)findViewById(R.id.ggView);

        if(popUpWindow != null) {
            popUpWindow.dismiss();
        }

        if(popUpWindowPfeil != null) {
            popUpWindowPfeil.dismiss();
        }

        LayoutInflater layoutInflater = getLayoutInflater();
        View popupView = layoutInflater.inflate(R.layout.fragment_tutorial, null);
        popUpWindow = new PopupWindow(popupView);
        popUpWindow.showAtLocation(mainLayoutFL, Gravity.TOP | Gravity.LEFT, ggView.getLeft(), ggView.getTop());

        int[] locgg = new int[2];
        // Screen position of the game view; each step places the text popup at a grid cell by
        // adding the view's margins and col2X/col2Y, e.g. col2X(8) and col2Y(4) in step 1.
        ggView.getLocationOnScreen(locgg);

        TextView tvTut = (TextView)popUpWindow.getContentView().findViewById(R.id.tvTut);

        View popupViewPfeil = layoutInflater.inflate(R.layout.fragment_tutorial, null);
        popUpWindowPfeil = new PopupWindow(popupViewPfeil);
        popUpWindowPfeil.showAtLocation(mainLayoutFL, Gravity.TOP | Gravity.LEFT, ggView.getLeft(), ggView.getTop());

        CounterView cvMain = (CounterView)findViewById(R.id.cvMain);
        int[] loc =  new int[2];
        cvMain.getLocationOnScreen(loc);
        // Centres a 100-px arrow popup under the counter: a counter at x 200 with width 300 gives
        // 200 + 150 - 50 = 300, so the popup spans 300 to 400 around the counter's middle at 350.
        popUpWindowPfeil.update(loc[0] + cvMain.getWidth() / 2 - 50, loc[1] + cvMain.getHeight(),100,100);

        TextView tvTut2 = (TextView)popUpWindowPfeil.getContentView().findViewById(R.id.tvTut);

        currentTutorialAllowedClicks.clear();

        int posX = 0;
        int posY = 0;
        int posXPfeil = 0;
        int posYPfeil = 0;

        if(currentTutorialStep == 1) {

            posX = locgg[0]+ggView.getMarginX()+ggView.col2X(8);
            posY = locgg[1]+ggView.getMarginY()+ggView.col2Y(4);

            forceRestTimeAllowed = false;

            posXPfeil = loc[0] + cvMain.getWidth() / 2 - 50;
            posYPfeil = loc[1] + cvMain.getHeight();

            tvTut.setText(R.string.tutStr1);
            tvTut2.setText(R.string.tutSupportStr1);

            // Only these cells accept clicks in this step; onCanClick compares them with the
            // clicked brick's px and py.
            currentTutorialAllowedClicks.add(new PosXY(7,3));
            currentTutorialAllowedClicks.add(new PosXY(7,4));
         }

        if(currentTutorialStep == 2) {

            posX = locgg[0]+ggView.getMarginX()+ggView.col2X(4);
            posY = locgg[1]+ggView.getMarginY()+ggView.col2Y(4);

            forceRestTimeAllowed = false;

            posXPfeil = loc[0] + cvMain.getWidth() / 2 - 50;
            posYPfeil = loc[1] + cvMain.getHeight();

            tvTut.setText(R.string.tutStr2);
            tvTut2.setText(R.string.tutSupportStr2);

            currentTutorialAllowedClicks.add(new PosXY(2,3));
            currentTutorialAllowedClicks.add(new PosXY(2,4));
            currentTutorialAllowedClicks.add(new PosXY(3,3));
            currentTutorialAllowedClicks.add(new PosXY(3,4));
        }

        if(currentTutorialStep == 3) {

            posX = locgg[0]+ggView.getMarginX()+ggView.col2X(5);
            posY = locgg[1]+ggView.getMarginY()+ggView.col2Y(3);

            // Rebuilds the field for step 3 with 10 columns and a third argument of 2, where
            // startNextLevel passes 1.
            ggView.initBricks(10, isTutorial, 2);

            forceRestTimeAllowed = false;

            posXPfeil = loc[0] + cvMain.getWidth() / 2 - 50;
            posYPfeil = loc[1] + cvMain.getHeight();

            tvTut.setText(R.string.tutStr3);
            tvTut2.setText(R.string.tutSupportStr3);

            currentTutorialAllowedClicks.add(new PosXY(2,5));
            currentTutorialAllowedClicks.add(new PosXY(3,5));
        }

        if(currentTutorialStep == 4) {
            posX = locgg[0]+ggView.getMarginX()+ggView.col2X(5);
            posY = locgg[1]+ggView.getMarginY()+ggView.col2Y(3);

            forceRestTimeAllowed = false;

            posXPfeil = loc[0] + cvMain.getWidth() / 2 - 50;
            posYPfeil = loc[1] + cvMain.getHeight();

            tvTut.setText(R.string.tutStr4);
            tvTut2.setText(R.string.tutSupportStr4);

            currentTutorialAllowedClicks.add(new PosXY(2,4));
            currentTutorialAllowedClicks.add(new PosXY(3,4));
            currentTutorialAllowedClicks.add(new PosXY(2,5));
            currentTutorialAllowedClicks.add(new PosXY(3,5));
            currentTutorialAllowedClicks.add(new PosXY(2,6));
            currentTutorialAllowedClicks.add(new PosXY(3,6));

        }

        if(currentTutorialStep == 5) {

            posX = locgg[0]+ggView.getMarginX()+ggView.col2X(6);
            posY = locgg[1]+ggView.getMarginY()+ggView.col2Y(3);

            // No allowed clicks are added in steps 5 and 6, so a rest-time expiry is what moves
            // the tutorial on.
            forceRestTimeAllowed = true;

            tvTut.setText(R.string.tutStr5);
            tvTut2.setText(R.string.tutSupportStr5);

            // Hands the view a fixed next row as a digit string for the coming forward step.
            ggView.setNextRowManually("1111122222");

            RestTime cvRestTime = (RestTime)findViewById(R.id.cvRestTime);
            cvRestTime.setActive(true);

            int[] locrt =  new int[2];
            cvRestTime.getLocationOnScreen(locrt);
            posXPfeil = locrt[0] + cvRestTime.getWidth() / 2 - 50;
            posYPfeil = locrt[1] + cvRestTime.getHeight();

        }

        if(currentTutorialStep == 6) {

            posX = locgg[0] + ggView.getMarginX() + ggView.col2X(6);
            posY = locgg[1] + ggView.getMarginY() + ggView.col2Y(3);

            forceRestTimeAllowed = true;

            ggView.setNextRowManually("1112222233");

            tvTut.setText(R.string.tutStr6);
            tvTut2.setText(R.string.tutSupportStr6);

            CounterView cvLeft = (CounterView)findViewById(R.id.cvLeft);
            int[] locl =  new int[2];
            cvLeft.getLocationOnScreen(locl);
            posXPfeil = locl[0] + cvLeft.getWidth() / 2 - 50;
            posYPfeil = locl[1] + cvLeft.getHeight();

        }

        if(currentTutorialStep == 7) {

            posX = locgg[0]+ggView.getMarginX()+ggView.col2X(6);
            posY = locgg[1]+ggView.getMarginY()+ggView.col2Y(3);

            forceRestTimeAllowed = false;

            // Step 7 switches the timer off again and forbids expiries, so only the listed clicks
            // advance the tutorial.
            RestTime cvRestTime = (RestTime)findViewById(R.id.cvRestTime);
            cvRestTime.setActive(false);

            tvTut.setText(R.string.tutStr7);
            tvTut2.setText(R.string.tutSupportStr6);

            currentTutorialAllowedClicks.add(new PosXY(0,3));
            currentTutorialAllowedClicks.add(new PosXY(0,4));
            currentTutorialAllowedClicks.add(new PosXY(0,5));
            currentTutorialAllowedClicks.add(new PosXY(0,6));
            currentTutorialAllowedClicks.add(new PosXY(0,7));
            currentTutorialAllowedClicks.add(new PosXY(1,5));
            currentTutorialAllowedClicks.add(new PosXY(1,6));
            currentTutorialAllowedClicks.add(new PosXY(1,7));
            currentTutorialAllowedClicks.add(new PosXY(1,8));
            currentTutorialAllowedClicks.add(new PosXY(1,9));

            CounterView cvLeft = (CounterView)findViewById(R.id.cvLeft);
            int[] locl =  new int[2];
            cvLeft.getLocationOnScreen(locl);
            posXPfeil = locl[0] + cvLeft.getWidth() / 2 - 50;
            posYPfeil = locl[1] + cvLeft.getHeight();

        }

        // Step 8 ends the tutorial; gameOver sends a tutorial session back to MainActivity.
        if(currentTutorialStep == 8) {

            popUpWindow.dismiss();
            popUpWindowPfeil.dismiss();
            gameOver();
        }

        Display display = getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // Text width is limited to a quarter of the screen, e.g. 270 px on a 1080-px display, and
        // measured unconstrained, so each popup is sized to its wrapped text.
        tvTut.setMaxWidth(width / 4);
        tvTut.measure(0, 0);
        int w = tvTut.getMeasuredWidth();
        int hh = tvTut.getMeasuredHeight();

        popUpWindow.update(posX, posY,w,hh);

        tvTut2.setMaxWidth(width / 4);
        tvTut2.measure(0, 0);
        int w2 = tvTut2.getMeasuredWidth();
        int hh2 = tvTut2.getMeasuredHeight();

        popUpWindowPfeil.update(posXPfeil, posYPfeil,w2,hh2);

    }

    /**
     * Stops play by clearing spielLaeuft and the view's game flag, which also blocks further
     * rest-time and special-item handling. A normal game plays mediaPlayer2 and lets its
     * completion open GameOverActivity; a tutorial opens MainActivity at once.
     */
    public void gameOver() {

        spielLaeuft = false;
        final GoldgraeberView ggView = (GoldgraeberView)findViewById(R.id.ggView);
        ggView.setGameActive(false);
        if(isTutorial == false) {
            soundEndePlaying = true;
            mediaPlayer2.start();
        }
        else {
            Intent myIntent = new Intent(this, MainActivity.class);
            this.startActivityForResult(myIntent, 0);
        }

    }

    /**
     * Adds to the running total and animates the main counter to the new value; an amount of zero
     * or less updates the total without the cash sound.
     */
    private void moneyEarned(int amount) {

        iTotalScore += amount;
        CounterView cvMain = (CounterView)findViewById(R.id.cvMain);
        cvMain.setValueAnimated(iTotalScore);

        if(amount > 0) {
            sp.play(iSoundKasse, 1, 1, 1, 0, 1f);
        }

    }

    @Override
    public void onNextLevelButtonClicked(boolean fTutorial) {

        isTutorial = fTutorial;

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        NextLevelFragment f = (NextLevelFragment)fm.findFragmentByTag("MyFragment");
        if(f !=null ){
            ft.remove(f);
            ft.setTransition(android.app.FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        }
        ft.commit();

        if(spielLaeuft == true) {
            iCurrentTargetColCount = iCurrentTargetColCount + 4;
            startNextLevel(10, iCurrentTargetColCount);
        }

        if(isTutorial == true) {
            currentTutorialStep = 0;
            iTargetLevel = 999;
            showNextTutorialFragment();
        }

    }

    /**
     * Shows a star popup 30 px larger than v on every side, e.g. a 100x100 view gets a 160x160
     * popup starting 30 px up and left of it.
     */
    private void showStars(View v) {

        StarViewPopup sp = new StarViewPopup(getBaseContext());
        sp.activity = this;
        sp.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.TOP | Gravity.LEFT, 0, 0);
        int[] loc =  new int[2];
        v.getLocationOnScreen(loc);
        sp.update(loc[0]-30,loc[1]-30,v.getWidth()+60,v.getHeight()+60);

    }

    /**
     * Shows the columns still to go, e.g. 12 when starting at 10 with a target of 22.
     */
    private void showLeft() {

        CounterView cvLeft = (CounterView)findViewById(R.id.cvLeft);
        cvLeft.setDigitsCount(3);
        cvLeft.setValueAnimated(iTargetLevel - iCurrentFrom);

    }

    /**
     * Resets per-level state: records the score before the level and disarms kill mode. It
     * restarts the 10000 ms rest timer and the special item's wait, both inactive in the tutorial,
     * rebuilds the field with iColsCount columns and updates the counters. Both callers pass 10
     * columns.
     */
    private void startNextLevel(int iColsCount, int iTargetColsCount) {

        iScoreBefore = iTotalScore;

        bKillModeActive = false;

        final RestTime cvRestTime = (RestTime)findViewById(R.id.cvRestTime);
        cvRestTime.setTargetTime(10000);
        cvRestTime.setActive(!isTutorial);

        final SpecialItem siKillOne = (SpecialItem)findViewById(R.id.siKillOne);
        siKillOne.setTargetTime(iIntervalKillOne);
        siKillOne.setActive(!isTutorial);

        // The listener is replaced each level; every callback checks the view's game flag, so the
        // item has no effect after the game stopped.
        siKillOne.setOnSpecialItemElapsedEvent(new OnSpecialItemElapsedEvent() {
            @Override
            public void onSpecialItemTimeElapsed() {
                GoldgraeberView ggView = (GoldgraeberView)findViewById(R.id.ggView);
                if(ggView.getGameActive() == true) {
                    sp.play(iSoundBlitzReady, 1, 1, 1, 0, 1f);
                    showStars(siKillOne);
                }
            }
            @Override
            public void onClicked() {
                GoldgraeberView ggView = (GoldgraeberView)findViewById(R.id.ggView);
                if(ggView.getGameActive() == true) {
                    // Clicking the ready item arms kill mode and blinks for 3000 ms; onUnClicked
                    // disarms it again.
                    siKillOne.activateBlinkState(3000);
                    bKillModeActive = true;
                }
            }
            @Override
            public void onUnClicked() {

                GoldgraeberView ggView = (GoldgraeberView)findViewById(R.id.ggView);
                if(ggView.getGameActive() == true) {
                    sp.play(iSoundBlitzReady, 1, 1, 1, 0, 1f);
                    bKillModeActive = false;
                }

            }
        });

        final GoldgraeberView ggView = (GoldgraeberView)findViewById(R.id.ggView);

        ggView.initBricks(iColsCount, isTutorial, 1);

        iCurrentFrom = iColsCount;
        iTargetLevel =  iTargetColsCount;
        iCurrentForwardReward = iLevel * 100;

        CounterView cvLevel = (CounterView)findViewById(R.id.cvLevel);
        cvLevel.setValueAnimated(iLevel);
        cvLevel.setDigitsCount(3);

        showLeft();

        CounterView cvMain = (CounterView)findViewById(R.id.cvMain);
        cvMain.setValueAnimated(iTotalScore);
        cvMain.setDigitsCount(8);

        ggView.setGameActive(true);

    }

    /**
     * Starts the level-end sound and the view's end-of-level earnings; NextLevelActivity opens
     * only after both mediaPlayer1's completion and onEndOfLevelAwardsReady have set their flags.
     */
    private void playEndSound() {
        soundNextLevelPlaying = true;
        mediaPlayer1.start();
        GoldgraeberView ggView = (GoldgraeberView)findViewById(R.id.ggView);
        // Gives the view the same iLevel * 100 reward that forced forward steps pay.
        ggView.currentForwardReward = iLevel * 100;
        ggView.doEndOfLevelEarnings();
    }

    /**
     * Sets score bookkeeping for a fresh run, starts its first level and registers the timer and
     * game-view listeners once; later levels only go through startNextLevel and reuse these
     * listeners.
     */
    private void startNewGame(final int colCount, int lev) {

        iCurrentTargetColCount = colCount;
        iCurrentForwardReward = 0;
        iLocalScore = 0;
        iLevel = lev;
        spielLaeuft = true;

        startNextLevel(10, iCurrentTargetColCount);

        final GoldgraeberView ggView = (GoldgraeberView)findViewById(R.id.ggView);
        final RestTime cvRestTime = (RestTime)findViewById(R.id.cvRestTime);

        cvRestTime.setOnRestTimeElapsedEvent (new OnRestTimeElapsedEvent() {
            public void onRestTimeNearlyElapsed() {
                GoldgraeberView ggView = (GoldgraeberView)findViewById(R.id.ggView);
                if(ggView.getGameActive() == true) {
                    sp.play(iSoundNearlyElapsed, 1, 1, 1, 0, 1f);
                }
            }
            public void onRestTimeElapsed(boolean forced, long millisLeft) {

                // In the tutorial an expiry is only handled while forceRestTimeAllowed is set,
                // which steps 5 and 6 do.
                if ((isTutorial == false) ||
                   ((isTutorial == true) && (forceRestTimeAllowed == true))
                   ) {

                    try {

                        final GoldgraeberView ggView = (GoldgraeberView) findViewById(R.id.ggView);

                        if (spielLaeuft == true && ggView.getGameActive() == true) {

                            // Reaching the target ends the level: a forced expiry still pays the
                            // forward reward, then the view stops and the end sound and earnings
                            // begin.
                            if (iCurrentFrom == iTargetLevel) {
                                if (forced == true) {
                                    moneyEarned(iCurrentForwardReward);
                                }
                                ggView.setGameActive(false);
                                playEndSound();
                            } else {
                                // If the field cannot move forward, the game ends; otherwise the
                                // timer restarts at 10000 ms and the field shifts one column.
                                if (ggView.canMoveForward() == true) {

                                    cvRestTime.setTargetTime(10000);

                                    // A forced expiry pays iCurrentForwardReward and passes the
                                    // remaining millisLeft to siKillOne's shortenRestTime.
                                    if (forced == true) {
                                        moneyEarned(iCurrentForwardReward);

                                        SpecialItem siKillOne = (SpecialItem)findViewById(R.id.siKillOne);
                                        siKillOne.shortenRestTime(millisLeft);

                                    }
                                    ggView.moveForward();
                                    ggView.insertNewCol();
                                    sp.play(iSoundVorwaerts, 1, 1, 1, 0, 1f);
                                    // Math.random() * 4 truncated gives 0 to 3, so roughly one
                                    // step in four tries to add an extra column; the stone sound
                                    // plays only when insertRandomCol returns true.
                                    int rnd = (int)(Math.random() * 4);
                                    if(rnd == 3) {
                                        if(ggView.insertRandomCol() == true) {
                                            sp.play(iSoundStein, 1, 1, 1, 0, 1f);
                                        }
                                    }
                                    iCurrentFrom++;
                                    showLeft();

                                    // Warns while the target is still ahead but the next forward
                                    // step would already fail.
                                    if (iCurrentFrom < iTargetLevel) {
                                        if (ggView.canMoveForward() == false) {
                                            sp.play(iSoundWarn2, 1, 1, 1, 0, 1f);
                                        }
                                    }
                                    // The last forward step is done; the next handled expiry takes
                                    // the end-of-level branch.
                                    if (iCurrentFrom == iTargetLevel) {
                                        sp.play(iSoundCleanup, 1, 1, 1, 0, 1f);
                                    }

                                } else {
                                    gameOver();
                                }
                            }

                            // Every handled expiry during the tutorial also moves to the next
                            // tutorial step.
                            if (isTutorial == true) {
                                showNextTutorialFragment();
                            }

                        }

                    } catch (Exception e) {
                        // Any exception in the handler is logged, and that expiry has no further
                        // effect.
                        Log.e("", "Exception in onRestTimeElapsed: " + e.getMessage());
                    }

                }

            }

        });

        ggView.setOnGoldgraeberEvent(new OnGoldgraeberEvent() {

            @Override
            public Choice onCanClick(TStein hotStein,int amountOfBricks,boolean isGold, int x, int y) {

                Choice c = new Choice();
                c.normalClick = false;
                c.singleBrickClick = false;

                boolean bOK = false;

                if (isTutorial == false) {
                    bOK = true;
                }
                else {
                    bOK = false;
                }

                if(isTutorial == true) {
                    for(int i=0;i<currentTutorialAllowedClicks.size();i++) {
                        PosXY xy = currentTutorialAllowedClicks.get(i);
                        if(hotStein.px == xy.x && hotStein.py == xy.y) {
                            bOK = true;
                            c.normalClick = true;
                        }
                    }
                }

                if(bOK == true) {

                    // Kill mode takes priority and is used up here, restarting the item's
                    // iIntervalKillOne wait; no score is paid for this click.
                    if (bKillModeActive == true) {
                        bKillModeActive = false;
                        SpecialItem siKillOne = (SpecialItem)findViewById(R.id.siKillOne);
                        siKillOne.setTargetTime(iIntervalKillOne);
                        c.singleBrickClick = true;
                        sp.play(iSoundClick, 1, 1, 1, 0, 1f);
                    } else {
                        if (amountOfBricks > 1) {
                            c.normalClick = true;

                            if (isGold == true) {
                                // Gold groups pay calcScore, e.g. 4 bricks give 160, and the view
                                // animates that amount at the clicked brick.
                                int mon = calcScore(amountOfBricks);
                                if (mon > 0) {
                                    moneyEarned(mon);
                                    ggView.startScoreAni(hotStein, mon);
                                }
                            }

                            sp.play(iSoundClick, 1, 1, 1, 0, 1f);
                        }
                    }

                }

                return c;
            }

            @Override
            public void onClicked() {

                if (isTutorial == true) {
                    showNextTutorialFragment();
                }

            }

            @Override
            public void onEndOfLevelMoneyEarned(int amount) {
                // Money goes into the running total; iLocalScore also collects it, but the
                // follow-up screens compute the level score from iTotalScore - iScoreBefore.
                moneyEarned(amount);
                iLocalScore = iLocalScore + amount;
            }

            @Override
            public void onEndOfLevelAwardsReady() {
                bEndOfLevelEarningsReady = true;
                checkEverythingReadyForNextLevel();
            }
        });

        // Set again after startNextLevel's own call, now that the listeners are registered.
        ggView.setGameActive(true);

    }

    /**
     * Opens NextLevelActivity only once both the level-end sound and the earnings are done; each
     * of those two completions calls this. Highscores are sent as highscorecount plus indexed
     * pairs highscorerang0, highscorepunkte0 and so on.
     */
    private void checkEverythingReadyForNextLevel() {

        if((soundNextLevelCompleted == true) && (bEndOfLevelEarningsReady == true)) {

            Intent myIntent = new Intent(this, NextLevelActivity.class);

            myIntent.putExtra("punkte", iTotalScore);
            myIntent.putExtra("level",iLevel);
            myIntent.putExtra("guid",uniqueGUID);
            myIntent.putExtra("colcount",iCurrentTargetColCount);
            // The level score is the gain since startNextLevel recorded iScoreBefore.
            myIntent.putExtra("localscore",iTotalScore-iScoreBefore);

            myIntent.putExtra("highscorecount",highscoreArray.size());

            for (int i = 0; i < highscoreArray.size(); i++) {
                myIntent.putExtra("highscorerang"+String.valueOf(i),highscoreArray.get(i).rang);
                myIntent.putExtra("highscorepunkte"+String.valueOf(i),highscoreArray.get(i).punkte);
            }

            this.startActivityForResult(myIntent, 0);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            overridePendingTransition(R.anim.fadein,R.anim.fadeout);

            setContentView(R.layout.activity_play);

            highscoreArray = new ArrayList<highscoreEntry>();

            try {

                // The delegate receives the response through processHighscoreList; an exception
                // while building or starting the request is only logged, and the game starts
                // without highscores.
                DownloadHighscoreTask dht = new DownloadHighscoreTask();
                dht.delegate = this; // this is the parent activity which implements interface
                dht.execute(new URL("https://www.game-server.example/savetohighscore.php?action=readhighscore"));
            }
            catch (Exception e) {
                Log.e("", "Mist..."+e.getMessage());
            }

            soundNextLevelCompleted = false;
            bEndOfLevelEarningsReady = false;

            currentTutorialAllowedClicks = new ArrayList<PosXY>();

            // Missing extras mean a normal game on level 1 with a 22-column target and score 0;
            // the incoming score becomes both the running total and the level baseline.
            isTutorial = getIntent().getBooleanExtra("isTutorial", false);
            iCurrentTargetColCount = getIntent().getIntExtra("colcount", 22);
            iLevel = getIntent().getIntExtra("level", 1);
            iScoreBefore = getIntent().getIntExtra("punkte", 0);
            uniqueGUID = getIntent().getStringExtra("guid");

            iTotalScore = iScoreBefore;

            if (isTutorial == false) {
                startNewGame(iCurrentTargetColCount,iLevel);
            }

            if (isTutorial == true) {
                currentTutorialStep = 0;
                iTargetLevel = 999;
                // The tutorial runs a 10-column level 1; startNextLevel sets iTargetLevel to 10,
                // and the delayed first tutorial step sets it back to 999 after 1000 ms.
                startNewGame(10,1);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNextTutorialFragment();
                    }
                }, 1000);
            }

        }
        catch (Exception e) {
            // Any exception during setup is only logged, and the remaining setup steps are
            // skipped.
            Log.e("","FEHLER in onCreate: "+e.getMessage());
        }


    }

    @Override
    public void onBackPressed()
    {
        // Back sends the whole task to the background instead of finishing this activity, so the
        // running game is kept.
        moveTaskToBack(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Allows up to 10 simultaneous streams on the music stream; each load returns the id that
        // later play and unload calls use.
        sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 1);
        iSoundVorwaerts = sp.load(getBaseContext(), R.raw.soundvorwaerts, 1);
        iSoundClick = sp.load(getBaseContext(), R.raw.soundclick, 1);
        iSoundKasse = sp.load(getBaseContext(), R.raw.soundkasse, 1);
        iSoundEnde = sp.load(getBaseContext(), R.raw.soundende, 1);
        iSoundNextLevel = sp.load(getBaseContext(), R.raw.soundnextlevel, 1);
        iSoundStein = sp.load(getBaseContext(), R.raw.soundstein, 1);
        iSoundWarn2 = sp.load(getBaseContext(), R.raw.soundwarnung2, 1);
        iSoundCleanup = sp.load(getBaseContext(), R.raw.soundcleanup, 1);
        iSoundNearlyElapsed = sp.load(getBaseContext(), R.raw.soundnearly, 1);
        iSoundBlitzReady = sp.load(getBaseContext(), R.raw.soundblitzready, 1);

        mediaPlayer1 = MediaPlayer.create(getBaseContext(), R.raw.soundnextlevel);
        mediaPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // The player releases itself on completion before the flags are updated and the
                // next-screen check runs.
                mp.release();
                soundNextLevelPlaying = false;
                soundNextLevelCompleted = true;
                checkEverythingReadyForNextLevel();
            }
        });

        mediaPlayer2 = MediaPlayer.create(getBaseContext(), R.raw.soundende);
        mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                soundEndePlaying = false;

                Intent myIntent = new Intent(PlayActivity.this, GameOverActivity.class);

                // Level score for the game-over screen, e.g. a total of 12000 after starting the
                // level at 9500 gives 2500.
                iLocalScore = iTotalScore - iScoreBefore;
                myIntent.putExtra("punkte", iTotalScore);
                myIntent.putExtra("localscore", iLocalScore);
                myIntent.putExtra("level", iLevel);
                myIntent.putExtra("guid", uniqueGUID);
                myIntent.putExtra("highscorecount",highscoreArray.size());

                for (int i = 0; i < highscoreArray.size(); i++) {
                    myIntent.putExtra("highscorerang"+String.valueOf(i),highscoreArray.get(i).rang);
                    myIntent.putExtra("highscorepunkte"+String.valueOf(i),highscoreArray.get(i).punkte);
                }

                PlayActivity.this.startActivityForResult(myIntent, 0);
            }
        });

        if (soundNextLevelPlaying) {
            mediaPlayer1.start();
        }
        if (soundEndePlaying) {
            mediaPlayer2.start();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    protected void onPause() {
        // Unloads every sample and releases the pool and both players; onResume builds them all
        // anew.
        super.onPause();
        sp.unload(iSoundVorwaerts);
        sp.unload(iSoundClick);
        sp.unload(iSoundKasse);
        sp.unload(iSoundEnde);
        sp.unload(iSoundNextLevel);
        sp.unload(iSoundStein);
        sp.unload(iSoundWarn2);
        sp.unload(iSoundCleanup);
        sp.unload(iSoundNearlyElapsed);
        sp.unload(iSoundBlitzReady);

        sp.release();
        sp = null;

        mediaPlayer1.release();
        mediaPlayer2.release();

        mediaPlayer1 = null;
        mediaPlayer2 = null;

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause has usually released the pool already
        if (sp != null) {
            sp.release();
        }
    }

    /**
     * Score is the square of the group size times 10, 20, 30 or 40 by size band: 5 gives 250, 15
     * gives 4500, 25 gives 18750, 31 gives 38440, and 0 gives 0.
     */
    private int calcScore(int anz) {
        int sc = 0;

        if(anz <= 10) {
            sc = anz * anz * 10;
        }

        if((anz > 10) && (anz <= 20)) {
            sc = anz * anz * 20;
        }

        if((anz > 20) && (anz <= 30)) {
            sc = anz * anz * 30;
        }

        if(anz > 30) {
            sc = anz * anz * 40;
        }

        return sc;
    }

}
