/*
 * Shows the screen between levels. It reads the finished level, the scores and a highscore list
 * from the launching Intent, and works out the rank the player's points would reach. It sizes each
 * row to a fifth of the screen height and loads a banner ad. The go-ahead button starts
 * PlayActivity for the next level with four more columns and the level raised by one, carrying the
 * points and guid along.
 */
package de.melrevik.goldgraeber;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

public class NextLevelActivity extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing this screen, so the activity
        // stays in place for when the task returns.
        moveTaskToBack(true);
    }

    private int level;
    private int colcount;
    /**
     * punkte is compared against the highscore list and passed on to the next level, while
     * localScore is only shown in the counter.
     */
    private int punkte;
    private int localScore;
    private String guid;

    /**
     * Rebuilt from Intent extras. The rank search below treats index 0 as the highest points and
     * the last entry as the lowest, so the list must arrive in descending order of points.
     */
    private ArrayList<highscoreEntry> highscoreArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        setContentView(R.layout.activity_next_level);

        colcount=getIntent().getIntExtra("colcount", 22);
        level=getIntent().getIntExtra("level", 1);
        punkte=getIntent().getIntExtra("punkte", 1);
        localScore=getIntent().getIntExtra("localscore", 1);
        guid= getIntent().getStringExtra("guid");

        highscoreArray = new ArrayList<highscoreEntry>();

        // Entries come as indexed extra pairs, highscorerang0 and highscorepunkte0 up to
        // highscorecount-1. A missing count gives an empty list.
        int iHSCount=getIntent().getIntExtra("highscorecount", 0);
        for (int i=0; i < iHSCount; i++) {
            int iRang=getIntent().getIntExtra("highscorerang"+String.valueOf(i), 0);
            int iPunkte=getIntent().getIntExtra("highscorepunkte"+String.valueOf(i), 0);
            highscoreEntry hse=new highscoreEntry(iRang, iPunkte);
            highscoreArray.add(hse);
        }

        //Moegliches NeuRang des Spielers ermitteln
        String sRang="";
        // Example with entries (rank 1, 500), (rank 2, 300) and (rank 5, 100). 600 points give "1"
        // and 50 give "6". 350 lies between 500 and 300 and gives "2". 200 lies between 300 and
        // 100, where ranks 3 and 4 are unclaimed, so it gives "3 - 4". A score equal to an entry's
        // points ranks below it.
        if (highscoreArray.size() > 0) {
            if (punkte <= highscoreArray.get(highscoreArray.size() - 1).punkte) {
                sRang=String.valueOf(highscoreArray.get(highscoreArray.size() - 1).rang + 1);
            }
            if (punkte > highscoreArray.get(0).punkte) {
                sRang = "1";
            }
            if (sRang.compareTo("") == 0) {
                for (int i=0; i < highscoreArray.size()-1; i++) {
                    int p1 = highscoreArray.get(i).punkte;
                    int p2 = highscoreArray.get(i + 1).punkte;
                    int r1 = highscoreArray.get(i).rang;
                    int r2 = highscoreArray.get(i + 1).rang;
                    if (punkte <= p1 && punkte > p2) {
                        sRang=String.valueOf(r2);
                        if ((r2 - r1) > 1) {
                            sRang=String.valueOf(r1+1)+" - "+String.valueOf(r2-1);
                        }
                    }
                }
            }
        }

        // With no highscores the rank text is hidden with INVISIBLE, which keeps its space so the
        // other rows keep their place.
        if(highscoreArray.size() > 0) {
            TextView tvPossibleRang = (TextView)findViewById(R.id.tvPossibleRang);
            tvPossibleRang.setText(String.format(getString(R.string.possiblerang), sRang));
            tvPossibleRang.setVisibility(View.VISIBLE);
        }
        else {
            TextView tvPossibleRang = (TextView)findViewById(R.id.tvPossibleRang);
            tvPossibleRang.setVisibility(View.INVISIBLE);
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // The image, ll1, the rank text, the ad view and the button each get height/5 as their
        // height.
        ImageView imageView = (ImageView)findViewById(R.id.imageView);
        imageView.setMinimumHeight(height/5);
        imageView.setMaxHeight(height/5);

        LinearLayout ll1 = (LinearLayout)findViewById(R.id.ll1);
        ll1.setMinimumHeight(height/5);

        TextView tvPossibleRang = (TextView)findViewById(R.id.tvPossibleRang);
        tvPossibleRang.setMinimumHeight(height/5);
        tvPossibleRang.setMaxHeight(height/5);

        CounterView cvLocalScore = (CounterView)findViewById(R.id.cvLocalScore);
        cvLocalScore.setDigitsCount(8);
        cvLocalScore.setValueAnimated(localScore);

        // The counter keeps a 4.79:1 width-to-height ratio. On a 1080x1920 screen it gets 540x112.
        // On a 2400x1080 screen the 1200x250 result exceeds the 216 cap, so it becomes 1034x216.
        int newW = (int)(width / 2f);
        int newH = (int)(width / 2f / 4.79);
        if (newH > height/5) {
            newH = height/5;
            newW = (int)(newH * 4.79);
        }
        cvLocalScore.setLayoutParams(new LinearLayout.LayoutParams(newW,newH));

        TextView tvReached = (TextView)findViewById(R.id.tvReached);
        // Nothing is laid out yet inside onCreate, so getMeasuredWidth would be 0 without this
        // call. A 0 spec is UNSPECIFIED and yields the text's natural width, and the label then
        // takes the counter's height so both share one height.
        tvReached.measure(0, 0);       //must call measure!
        newW = tvReached.getMeasuredWidth();
        tvReached.setLayoutParams(new LinearLayout.LayoutParams(newW,newH));

        AdView adView2 = (AdView)findViewById(R.id.adView2);
        adView2.setMinimumHeight(height/5);

        Button btnGoAhead = (Button)findViewById(R.id.btnGoAhead);
        btnGoAhead.setMinimumHeight(height / 5);
        btnGoAhead.setMaxHeight(height/5);
        // The label names level+1, the level a click will start.
        btnGoAhead.setText(String.format(getString(R.string.startnextlevel), level+1));
        btnGoAhead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent myIntent = new Intent(NextLevelActivity.this, PlayActivity.class);
                myIntent.putExtra("isTutorial", false);
                myIntent.putExtra("newgame", false);
                myIntent.putExtra("punkte", punkte);
                // Each next level gets four more columns than the finished one.
                myIntent.putExtra("colcount", colcount + 4);
                // The pre-increment also stores the new level in the field before it is passed on.
                myIntent.putExtra("level", ++level);
                myIntent.putExtra("guid", guid);

                startActivityForResult(myIntent, 0);

            }
        });

        // Initializes the Mobile Ads SDK before the first ad request below.
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        // Ad failures are only logged, so the screen stays usable without an ad.
        try {

            AdView mAdView2 = (AdView)findViewById(R.id.adView2);

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView2.loadAd(adRequest);
        }
        catch (Exception e) {
            Log.w("", ">>>>>>>>>>>>>>>> Exception in Ad2: "+e.getMessage());
        }
    }
}
