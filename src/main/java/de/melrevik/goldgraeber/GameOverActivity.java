/*
 * Shows the end-of-game screen. It reads level, score, player id and a ranked highscore list from
 * the launching intent, saves a new highest level, and estimates the rank the score would reach.
 * The list arrives as a count plus indexed rank and points extras. Two buttons lead back to the
 * main menu or on to ShareActivity with score, level and id.
 */
package de.melrevik.goldgraeber;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.UUID;

public class GameOverActivity extends AppCompatActivity {
    public static final String PREFS_NAME = "GGASettings";
    private int iHighestLevel,iTotalScore,iLevel;
    private String uniqueGUID;
    private ArrayList<highscoreEntry> highscoreArray;

    /**
     * Reads the highest level and player id from the preferences file; when no id is stored, a
     * random UUID is generated and saved at once. Errors appear in a message dialog.
     */
    private void loadSettings() {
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

    /**
     * commit writes synchronously, so both values are stored before the method returns.
     */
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        setContentView(R.layout.activity_game_over);



        // loadSettings runs after these extras are read and assigns uniqueGUID from preferences,
        // so the stored id replaces the one passed in the guid extra.
        uniqueGUID=getIntent().getStringExtra("guid");
        iLevel=getIntent().getIntExtra("level",0);
        iTotalScore=getIntent().getIntExtra("punkte",0);

        // Prüfen, ob neuer "Speicherstand" erreicht wurde
        loadSettings();
        // Only a level above the stored maximum is written, so the menu can continue from the
        // furthest level reached.
        if (iLevel>iHighestLevel)
        {
            iHighestLevel=iLevel;
            saveSettings();
        }

        //mögliche Highscore ermitteln:
        highscoreArray=new ArrayList<highscoreEntry>();
        // The rank search below treats index 0 as the highest points and the last entry as the
        // lowest.
        int iHSCount=getIntent().getIntExtra("highscorecount",0);
        for (int i=0;i<iHSCount;i++)
        {
            int iRang=getIntent().getIntExtra("highscorerang"+String.valueOf(i),0);
            int iPunkte=getIntent().getIntExtra("highscorepunkte"+String.valueOf(i),0);

            highscoreEntry hse=new highscoreEntry(iRang,iPunkte);
            highscoreArray.add(hse);
        }
        // Mögliche Highscore berechnen und ggfs. anzeigen
        String sRang="";
        if (highscoreArray.size() > 0) {
            // A score not above the last entry's points ranks just after it; e.g. a last rang of
            // 10 gives "11".
            if (iTotalScore <= highscoreArray.get(highscoreArray.size() - 1).punkte) {
                sRang = String.valueOf(highscoreArray.get(highscoreArray.size() - 1).rang + 1);
            }
            if (iTotalScore > highscoreArray.get(0).punkte) {
                sRang = "1";
            }
            if (sRang.compareTo("") == 0) {
                // Otherwise the score is placed between an adjacent pair with p1 >= score > p2 and
                // takes rank r2, or a range when ranks were skipped. Example: entries (3, 500) and
                // (6, 300) with score 400 give "4 - 5"; with ranks 3 and 4 they give "4".
                for (int i = 0; i < highscoreArray.size() - 1; i++) {
                    int p1, p2, r1, r2;
                    p1 = highscoreArray.get(i).punkte;
                    p2 = highscoreArray.get(i + 1).punkte;
                    r1 = highscoreArray.get(i).rang;
                    r2 = highscoreArray.get(i + 1).rang;
                    if ((iTotalScore <= p1) && (iTotalScore > p2)) {
                        sRang = String.valueOf(r2);
                        if ((r2 - r1) > 1) {
                            sRang = String.valueOf(r1 + 1) + " - " + String.valueOf((r2 - 1));
                        }
                    }
                }
            }
        }
        // With no list entries the rank view is INVISIBLE, so it keeps its layout space.
        if (highscoreArray.size()>0)
        {
            TextView tvPossibleRang=(TextView)findViewById(R.id.tvPossibleRang2);

            tvPossibleRang.setText(String.format(getString(R.string.possiblerang), sRang));
            tvPossibleRang.setVisibility(View.VISIBLE);

        }
        else
        {
            TextView tvPossibleRang=(TextView)findViewById(R.id.tvPossibleRang2);
            tvPossibleRang.setVisibility(View.INVISIBLE);
        }

        Button btnWeiterOhneTeilen=(Button)findViewById(R.id.btnWeiterOhneTeilen);
        btnWeiterOhneTeilen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(GameOverActivity.this, MainActivity.class);
                GameOverActivity.this.startActivityForResult(myIntent, 0);
            }
        });

        Button btnUpload=(Button)findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // TODO wenn Highscore erfolgreich übertragen wurde, hier auf Level 1 zurücksetzen

                Intent myIntent = new Intent(GameOverActivity.this, ShareActivity.class);
                // ShareActivity gets the same extra keys this screen read, so score, level and id
                // travel on under identical names.
                myIntent.putExtra("punkte",iTotalScore);
                myIntent.putExtra("level", iLevel);
                myIntent.putExtra("guid",uniqueGUID);
                GameOverActivity.this.startActivityForResult(myIntent, 0);

            }
        });
    }

}
