/*
 * Shows a dialog after a level or game ends. Its arguments decide the heading, whether the
 * tutorial and share buttons appear, and whether the main button reads start over or start next
 * level. The host activity must implement OnNextLevelButtonListener, which onAttach checks, and
 * both the main button (false) and the tutorial button (true) report through it. When the main
 * button starts disabled, the host enables it later with enableNextLevelButton and can refresh the
 * counter with updateLocalScore; both need the view kept from onCreateView. The dialog's root
 * layout is sized to 60% of the screen.
 */
package de.melrevik.goldgraeber;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class NextLevelFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Never assigned in this class. Whoever creates the fragment must set it before the share
     * button is tapped, because it is the context for the ShareActivity Intent.
     */
    public Context cont;
    private String uniqueGUID;
    private boolean isFirstGame;
    private int iLevel;
    private int iLocalScore;
    private int iTotalScore;
    private boolean bNewGame;
    private boolean wasTutorial;
    /**
     * Root view from onCreateView, kept so the public update methods can reach child views
     * afterwards.
     */
    private View fView;

    public interface OnNextLevelButtonListener {
        public void onNextLevelButtonClicked(boolean startTutorial);
    }

    OnNextLevelButtonListener bListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the interface fails here at attach time with a
            // message naming it, rather than on the first click.
            bListener = (OnNextLevelButtonListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnNextLevelButtonListener");
        }
    }

    /**
     * Needs onCreateView to have run, since fView is null before that; the same holds for
     * updateLocalScore.
     */
    public void enableNextLevelButton() {
        Button btnStartNextLevel=(Button)fView.findViewById(R.id.btnStartNextLevel);
        btnStartNextLevel.setEnabled(true);
    }

    public void updateLocalScore(int sc) {
        CounterView cvLocalScore= (CounterView)fView.findViewById(R.id.cvLocalScore);
        cvLocalScore.setDigitsCount(8);
        cvLocalScore.setValueAnimated(sc);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_next_level_fragment, container, false);

        fView=v;

        Button btnStartNextLevel=(Button)v.findViewById(R.id.btnStartNextLevel);

        btnStartNextLevel.setOnClickListener(this);

        // Missing arguments fall back to an empty guid, false flags, and zero for the level and
        // both scores.
        uniqueGUID=getArguments().getString("uniqueGUID","");
        isFirstGame=getArguments().getBoolean("isfirstgame", false);
        bNewGame=getArguments().getBoolean("newgame", false);
        wasTutorial=getArguments().getBoolean("wastutorial", false);
        iLevel=getArguments().getInt("level", 0);
        iLocalScore=getArguments().getInt("localscore", 0);
        iTotalScore=getArguments().getInt("totalscore", 0);

        Button btnTutorial=(Button)v.findViewById(R.id.btnStartTutorial);
        // The tutorial button gets a listener only when it is shown, and it reports true to the
        // host.
        if (bNewGame) {
            btnTutorial.setVisibility(View.VISIBLE);
            btnTutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bListener.onNextLevelButtonClicked(true);
                }
            });
        }
        else {
            btnTutorial.setVisibility(View.INVISIBLE);
        }

        Button btnShare=(Button)v.findViewById(R.id.btnShare);
        // Share appears only for a new game that was neither the first game nor a tutorial.
        // ShareActivity receives the guid, the level and the total score.
        if (isFirstGame || !bNewGame || wasTutorial) {
            btnShare.setVisibility(View.INVISIBLE);
        }
        else {
            btnShare.setVisibility(View.VISIBLE);
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(cont, ShareActivity.class);
                    myIntent.putExtra("guid", uniqueGUID);
                    myIntent.putExtra("level", iLevel);
                    myIntent.putExtra("punkte", iTotalScore);
                    startActivityForResult(myIntent, 0);
                }
            });
        }

        TextView tvHead=(TextView)v.findViewById(R.id.tvHead);
        // The first game gets its own heading and hides the counter; INVISIBLE keeps the counter's
        // space.
        if (isFirstGame) {
            tvHead.setText(getString(R.string.scorereachedfirstgame));
            CounterView cvLocalScore=(CounterView)fView.findViewById(R.id.cvLocalScore);
            cvLocalScore.setVisibility(View.INVISIBLE);
        }
        else {
            tvHead.setText(getString(R.string.scorereached));
            CounterView cvLocalScore=(CounterView)fView.findViewById(R.id.cvLocalScore);
            cvLocalScore.setVisibility(View.VISIBLE);
        }

        // Outside a new game the main button starts disabled until the host calls
        // enableNextLevelButton.
        if (!bNewGame) {
            btnStartNextLevel.setEnabled(false);
        }
        updateLocalScore(iLocalScore);

        try {
            AdView mAdView=(AdView)v.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }
        catch (Exception e) {
            Log.w("", ">>>>>>>>>>>>>>>> Exception in Ad2: "+e.getMessage());
        }

        Activity activity;
        WindowManager wm;
        activity = this.getActivity();
        // getActivity can be null when the fragment is detached, in which case the layout keeps
        // its default size.
        if(activity != null){
            wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            LinearLayout llMain=(LinearLayout)v.findViewById(R.id.llMain);

            // For example, on a 1080x1920 screen the main layout becomes 648x1152 pixels;
            // requestLayout applies the changed params.
            llMain.getLayoutParams().width = (int)(size.x * 0.6); // in pixels
            llMain.getLayoutParams().height = (int)(size.y * 0.6);

            llMain.requestLayout();
        }

        if (bNewGame) {
            btnStartNextLevel.setText(getString(R.string.startover));
        }
        else {
            // Unlike NextLevelActivity, which shows level+1, this label uses the level argument as
            // passed.
            btnStartNextLevel.setText(String.format(getString(R.string.startnextlevel),iLevel));
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        // Only the main button uses the fragment itself as its listener; false tells the host the
        // tutorial was not chosen.
        bListener.onNextLevelButtonClicked(false);
    }

}
