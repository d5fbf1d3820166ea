/*
 * Runs the start menu. It loads the highest reached level and a persistent player id from
 * preferences, wires three buttons that launch PlayActivity as a new game, a continued game or the
 * tutorial, and loads a banner ad. While resumed, a self-rescheduling handler chain shows a star
 * popup at a random spot each second; onPause stops the chain and dismisses the popups. Back moves
 * the task to the background instead of finishing.
 */
package de.melrevik.goldgraeber;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.UUID;

// Hauptaktivität für Start und Menü
public class MainActivity extends AppCompatActivity {
    public static final String PREFS_NAME = "GGASettings";
    private int iHighestLevel;
    /**
     * Static, so all instances of this activity within one process share the id.
     */
    private static String uniqueGUID;
    /**
     * Each popup shown is kept here so onPause can dismiss them together.
     */
    private ArrayList<StarViewPopup> popups;
    /**
     * True between onResume and onPause; startAnimation reposts itself only while it is set.
     */
    private boolean isRunning;
    /**
     * Runs the star callbacks, so onPause can drop the pending one.
     */
    private Handler handler = new Handler();
    /**
     * Does nothing without a window. The popup's position is the random point minus a sixth of the
     * display, its size a sixth plus the random coordinate: on 1080x1920 with point (540, 960),
     * update gets 360, 640, 720, 1280.
     */
    private void showStars(View v)
    {
        if (getWindow() != null) {
            StarViewPopup sp = new StarViewPopup(getBaseContext());
            sp.activity=this;
            popups.add(sp);
            sp.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.TOP | Gravity.LEFT, 0, 0);
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            int x=(int)(Math.random()*width);
            int y=(int)(Math.random()*height);
            sp.update(x - (width / 6), y - (height / 6), width / 6 + x, height / 6 + y);

        }
    }

    /**
     * Uses the same preferences file and keys as GameOverActivity, so a level saved there appears
     * on the continue button here.
     */
    private void loadSettings() {
        // Settings aus den shared Preferences laden
        try {
            // Restore preferences
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
            iHighestLevel = settings.getInt("highestlevel", 1);
            uniqueGUID = settings.getString("guid", "");
            if (uniqueGUID == "") {
                uniqueGUID = UUID.randomUUID().toString();
                saveSettings();
            }
        } catch (Exception ex) {

            ShowMessageClass msg = new ShowMessageClass();
            msg.show(getSupportFragmentManager(), "Fehler in loadSettings: " + ex.getMessage());
        }
    }

    private void saveSettings() {
        try {
            // Save preferences
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("guid", uniqueGUID);
            editor.putInt("highestlevel", iHighestLevel);
            editor.commit();
        } catch (Exception ex) {
            ShowMessageClass msg = new ShowMessageClass();
            msg.show(getSupportFragmentManager(), "Fehler in saveSettings: " + ex.getMessage());
        }
    }

    /**
     * Shows one star, then posts itself again after 1000 ms while isRunning holds, forming a chain
     * that onResume starts and onPause breaks.
     */
    private void startAnimation()
    {
        Button btnNeuesSpiel=(Button)findViewById(R.id.btnNeuesSpiel);
        showStars(btnNeuesSpiel);
        if (isRunning) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    startAnimation();
                }
            }, 1000);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_main);

        popups= new ArrayList<>();
        loadSettings();

        Button btnContinue=(Button)findViewById(R.id.btnContinue);

        // Label and start level both come from iHighestLevel, loaded just before.
        btnContinue.setText(String.format(getString(R.string.cont), iHighestLevel));
        btnContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(MainActivity.this, PlayActivity.class);
                myIntent.putExtra("isTutorial",false);
                // Column count grows by 4 per level from 22 at level 1; e.g. level 3 gives
                // (3-1)*4+22 = 30.
                myIntent.putExtra("colcount",(iHighestLevel-1)*4+22);
                myIntent.putExtra("level",iHighestLevel);
                myIntent.putExtra("punkte",0);
                myIntent.putExtra("newgame",true);

                myIntent.putExtra("guid",uniqueGUID);
                MainActivity.this.startActivityForResult(myIntent, 0);
            }
        });

        // At level 1 there is nothing to continue, so the button is removed from the layout.
        if (iHighestLevel==1)
        {
            btnContinue.setVisibility(View.GONE);
        }
        else
        {
            btnContinue.setVisibility(View.VISIBLE);
        }

        Button btnNeuesSpiel=(Button)findViewById(R.id.btnNeuesSpiel);
        btnNeuesSpiel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(MainActivity.this, PlayActivity.class);
                myIntent.putExtra("isTutorial",false);
                myIntent.putExtra("colcount",22);
                myIntent.putExtra("level",1);
                myIntent.putExtra("punkte",0);
                myIntent.putExtra("newgame",true);
                myIntent.putExtra("guid",uniqueGUID);
                MainActivity.this.startActivityForResult(myIntent, 0);
            }
        });

        Button btnStartTutorial=(Button)findViewById(R.id.btnStartTutorial);
        btnStartTutorial.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(MainActivity.this, PlayActivity.class);
                // The tutorial passes only this flag; level, score, column count and id are not
                // set.
                myIntent.putExtra("isTutorial",true);
                MainActivity.this.startActivityForResult(myIntent, 0);
            }
        });


        Log.e("","Hier1");


        MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");
        Log.e("","Hier2");
        // A missing view or failing ad request only logs a warning, so the menu still works
        // without an ad.
        try {
            AdView mAdView = (AdView)findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        catch(Exception ex)
        {
            Log.w("",">>>>>>>>>>>>>>>> Exception in Ad2: "+ex.getMessage());
        }

    }
    @Override
    public void onBackPressed() {
        // Hauptmenü verlassen, Spiel bleibt im Hintergrund
        moveTaskToBack(true);
    }

    protected void onResume()
    {
        super.onResume();
        isRunning=true;
        // The first star appears 500 ms after resuming; later ones follow at 1000 ms steps.
        handler.postDelayed(new Runnable() {
            public void run() {
                startAnimation();
            }
        }, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag stops startAnimation from rescheduling itself, and dropping the pending
        // callback keeps it from showing a star after the pause or from starting a second chain.
        isRunning=false;
        handler.removeCallbacksAndMessages(null);
        // Popups löschen
        for (int i=0;i<popups.size();i++)
        {
            // An error dismissing one popup is swallowed so the remaining popups are still
            // dismissed and the list cleared.
            try {
                StarViewPopup p = popups.get(i);
                if (p != null) {
                    if (p.isShowing()) {
                        p.dismiss();
                    }
                }
            }
            catch(Exception e)
            {
            }
        }
        popups.clear();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
