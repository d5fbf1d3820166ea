/*
 * Fetches the highscore list over HTTPS on a background thread and hands the response text to the
 * delegate on the UI thread. doInBackground ignores its URL arguments and opens a fixed address,
 * readStream collects the body, and onPostExecute passes the result to delegate, which the caller
 * sets before execute.
 */
package de.melrevik.goldgraeber;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class DownloadHighscoreTask extends AsyncTask<URL, Integer, String> {
    public AsyncResponse delegate = null;

    /**
     * Reads one byte at a time until end of stream and decodes with the platform default charset;
     * an IOException yields an empty string.
     */
    private String readStream(InputStream is) {
        String s = "";
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int i = is.read();
            while (i != -1) {
                bo.write(i);
                i = is.read();
            }
            s = bo.toString();
        } catch (IOException e) {
        }
        return s;
    }


    protected String doInBackground(URL... urls) {
        Log.w("","Los gehts");
        String res="";
        // Any failure while opening or reading leaves res empty, so the delegate receives an empty
        // string rather than an error.
        try {
            URL url = new URL("https://highscore.example/savetohighscore.php?action=readhighscore");
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            try {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                res=readStream(in);

            } finally {
                // Disconnecting in finally releases the connection even when reading throws.
                urlConnection.disconnect();
            }
        }
        catch (Exception ex)
        {
            Log.e("","Fehler in doInBackground: "+ex.getMessage());
        }

        return res;
    }

    protected void onProgressUpdate(Integer... progress) {
    }

    protected void onPostExecute(String result) {
        try {
            delegate.processHighscoreList(result);
        }
        catch (Exception ex)
        {
            Log.e("","Fehler in onPostExecute: "+ex.getMessage());
        }
    }
}
