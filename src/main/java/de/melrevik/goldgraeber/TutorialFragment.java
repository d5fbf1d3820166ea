package de.melrevik.goldgraeber;

import android.app.Fragment;
import android.net.Uri;

/**
 * Tutorial fragment; its host implements OnFragmentInteractionListener.
 */
public class TutorialFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
