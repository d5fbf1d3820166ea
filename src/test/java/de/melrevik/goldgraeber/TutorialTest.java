/*
 * Runs the tutorial under Robolectric, starting from the main menu's tutorial button, and checks
 * after each tap that the popup shows the expected tutorial string. One test walks all seven steps
 * until the popup is gone and the menu activity follows. The other checks that tapping a cell
 * outside the current step leaves its column untouched.
 */
package de.melrevik.goldgraeber;

import static de.melrevik.goldgraeber.Hilfe.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    private PlayActivity tutorial() {
        MainActivity m = starte(MainActivity.class, null);
        m.findViewById(R.id.btnStartTutorial).performClick();
        PlayActivity p = weiter(m, PlayActivity.class);
        idle(1000);
        return p;
    }

    private void schritt(PlayActivity p, int text) {
        // The popup's content view is cast to TextView, so this fails if the popup holds any other
        // view.
        assertEquals(p.getString(text), ((TextView) p.popUpWindow.getContentView()).getText().toString());
    }

    @Test
    public void tutorialRunsItsStepsBackToTheMenu() {
        PlayActivity p = tutorial();
        GoldgraeberView gg = (GoldgraeberView) p.findViewById(R.id.ggView);
        schritt(p, R.string.tutStr1);
        tippeZelle(gg, 7, 4);
        assertEquals(8, steine(gg, 7));
        schritt(p, R.string.tutStr2);
        tippeZelle(gg, 3, 3);
        schritt(p, R.string.tutStr3);
        tippeZelle(gg, 2, 5);
        schritt(p, R.string.tutStr4);
        tippeZelle(gg, 3, 6);
        // Each column holds 10 at the start, as the second test shows, so this asserts that
        // columns 2 and 3 lost 8 together, 2 plus 6.
        assertEquals(2 + 6, 10 - steine(gg, 2) + 10 - steine(gg, 3));
        schritt(p, R.string.tutStr5);
        tippe(p, R.id.cvRestTime);
        schritt(p, R.string.tutStr6);
        tippe(p, R.id.cvRestTime);
        schritt(p, R.string.tutStr7);
        tippeZelle(gg, 1, 9);
        assertEquals(5, steine(gg, 0));
        assertEquals(5, steine(gg, 1));
        // The last step closes the popup before the activity returns to the menu.
        assertFalse(p.popUpWindow.isShowing());
        weiter(p, MainActivity.class);
    }

    @Test
    public void cellOutsideTheStepRemovesNothing() {
        PlayActivity p = tutorial();
        GoldgraeberView gg = (GoldgraeberView) p.findViewById(R.id.ggView);
        // the step 2 group, tapped in step 1
        tippeZelle(gg, 2, 3);
        assertEquals(10, steine(gg, 2));
        schritt(p, R.string.tutStr1);
    }
}
