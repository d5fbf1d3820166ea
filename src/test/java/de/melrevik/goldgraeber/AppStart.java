/*
 * Starts the app the way the launcher does: it gets the package's launch intent, starts that
 * activity, and draws its whole decor view into a bitmap. The bitmap is written as a PNG under
 * target and the activity's name is printed. Nothing is asserted, so the test only records what
 * the first screen looks like.
 */
package de.melrevik.goldgraeber;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does and saves its first screen as target/start.png
 * (README: mvn -B -q test -Dtest=AppStart). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "land")
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent i = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("de.melrevik.goldgraeber");
        // The activity class comes from the launch intent's component, so whichever activity the
        // manifest marks as launcher is started, and it gets that same intent.
        Activity a = Hilfe.starte(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
        View v = a.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the landscape qualifier on the
        // class turns into a wide shape.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream f = new FileOutputStream("target/start.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println(a.getClass().getSimpleName() + " shown in target/start.png");
    }
}
