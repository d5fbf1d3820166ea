/*
 * Displays the activity_next_level_fragment layout, the same one NextLevelFragment inflates, as a
 * plain activity with no further logic.
 */
package de.melrevik.goldgraeber;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class NextLevelFragmentActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_next_level_fragment);

    }

}
