/*
 * Callback that receives the response text of a highscore download.
 */
package de.melrevik.goldgraeber;

interface AsyncResponse {
    void processHighscoreList(String output);
}
