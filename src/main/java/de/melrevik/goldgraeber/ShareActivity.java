/*
 * Lets the player submit their total score to an online highscore by opening a browser on a signed
 * URL. onCreate reads the guid, level and punkte extras into fields and prefills the name from
 * shared preferences. It then wires two buttons: one starts MainActivity, and the other saves the
 * name, hashes the submitted values with md5 and opens the URL with an ACTION_VIEW intent.
 * getDeviceName and capitalize build a readable device label for that URL.
 */
package de.melrevik.goldgraeber;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ShareActivity extends ActionBarActivity {

    /**
     * The settings file is read in onCreate to prefill the name and written by the upload handler
     * under the key "name".
     */
    public static final String PREFS_NAME = "GGASettings";
    private String uniqueGUID;
    /**
     * The value defaults to 0 when the extra is missing, and the upload sends iLevel - 1, so a
     * missing extra is submitted as -1.
     */
    private int iLevel;

    private int iTotalScore;

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing this activity.
        moveTaskToBack(true);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition (R.anim.fadein, R.anim.fadeout);

        setContentView(R.layout.activity_share);

        uniqueGUID = getIntent().getStringExtra("guid");
        iLevel = getIntent().getIntExtra("level", 0);
        iTotalScore = getIntent().getIntExtra("punkte", 0);

        // Mode 0 is MODE_PRIVATE.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        String sName = settings.getString("name", "");
        if (sName != "") {
            EditText eName = (EditText) findViewById(R.id.eName);
            eName.setText(sName);
        }

        Button btnWeiterOhneTeilen = (Button) findViewById(R.id.btnWeiterOhneTeilen);
        btnWeiterOhneTeilen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(ShareActivity.this, MainActivity.class);
                startActivityForResult(myIntent, 0);
            }
        });

        Button btnUpload = (Button) findViewById(R.id.btnUpload);

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                    Log.d("", "In btnUploadClick");

                    String SDKVersion = Build.VERSION.RELEASE;
                    String Device = ShareActivity.getDeviceName();

                    final String securityCode = "<HIGHSCORE_SECRET>";

                    // An int formatted with %d, e.g. 1200 becomes "1200", the same text used in
                    // both the hash and the URL.
                    String sScore = String.format("%d", iTotalScore);
                    EditText eName = (EditText) findViewById(R.id.eName);
                    String sSpielerName =  eName.getText().toString();

                    SharedPreferences settings = getSharedPreferences(PREFS_NAME,0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("name", sSpielerName);
                    // commit writes synchronously, so the name is stored before the browser is
                    // launched.
                    editor.commit();

                    // The fields are joined by single spaces in a fixed order. For example, name
                    // "Ann", score 1200, guid g and iLevel 3 give "Ann 1200 g 2 " followed by the
                    // code. The URL sends the same iLevel - 1, so the two must change together.
                    String sHashInput  = sSpielerName + " " + sScore + " " + uniqueGUID + " " + String.valueOf(iLevel - 1) + " " + securityCode;
                    String sHash = ShareActivity.md5(sHashInput);

                    // Only the player name goes through Uri.encode, because it is free text typed
                    // by the user.
                    String url = "http://www.highscore.example/savetohighscore.php?action=savehighscore&spiel=gga&punkte=" + sScore + "&version=100&spieler=" + Uri.encode(sSpielerName) + "&guid=" + uniqueGUID + "&hash=" + sHash + "&level=" + String.valueOf(iLevel - 1) + "&sdk=" + SDKVersion + "&dev=" + Device;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    // If no app can handle the URL, startActivity throws, and the catch below
                    // reports it in a dialog.
                    startActivity(i);


                } catch (Exception e) {
                    Log.e("", ">>>>>>>>>>>>>>>>>>>>>>>>>>> Fehler in NextLevelFragment: " + e.getMessage());
                    // ShowMessageClass shows its second argument as the dialog text.
                    ShowMessageClass msg = new ShowMessageClass();
                    msg.show(getSupportFragmentManager(), "Fehler beim Teilen: " + e.getMessage());

                }
            }
        });


    }

    /**
     * Returns the MD5 digest of the string's bytes in the platform default charset as lowercase
     * hex: 32 characters, or an empty string if MD5 is unavailable.
     */
    public static final String md5(final String toEncrypt) {
        final String methode="MD5";
        try {
            final MessageDigest digest = MessageDigest.getInstance(methode);
            digest.update(toEncrypt.getBytes());
            final byte[] bytes = digest.digest();
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF stops sign extension, and the loop pads to two digits. For
                // example, byte -1 gives "ff" and byte 10 gives "a", padded to "0a".
                String s = Integer.toHexString(bytes[i] & 0xFF);
                while( s.length() < 2 ) {
                    s = "0" + s;
                }
                sb.append(s);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Avoids repeating the maker when the model already starts with it. For example, manufacturer
     * "acme" with model "acme X1" gives "Acme X1", and with model "Z2" gives "Acme Z2". The match
     * is case sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Uppercases the first letter after the start or after whitespace and leaves every other
     * character as is. Null or empty input is returned unchanged. A leading non-letter does not
     * use up the flag, so "1abc" becomes "1Abc".
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;

        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }

        return phrase;
    }
}
