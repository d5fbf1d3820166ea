/*
 * Pairs a rank with a score, both set by the constructor.
 */
package de.melrevik.goldgraeber;

class highscoreEntry {

    highscoreEntry(int iRang, int iPunkte) {
        rang = iRang;
        punkte = iPunkte;
    }

    int rang, punkte;

}
