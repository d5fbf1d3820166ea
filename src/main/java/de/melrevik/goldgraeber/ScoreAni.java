/*
 * Holds a score and its screen position for a score animation, with pos, startSize and endSize all
 * starting at zero.
 */
package de.melrevik.goldgraeber;

class ScoreAni {
    int posx;
    int posy;
    int score;
    float pos;
    float startSize;
    float endSize;

    /**
     * Takes the position from the stone's x1 and y1 fields.
     */
    public ScoreAni(TStein hotStein, int thescore) {
        posx=hotStein.x1;
        posy=hotStein.y1;
        score=thescore;
        pos=0;
        startSize=0;
        endSize=0;
    }

    public ScoreAni(int x, int y, int thescore) {
        posx=x;
        posy=y;
        score=thescore;
        pos=0;
        startSize=0;
        endSize=0;
    }
}
