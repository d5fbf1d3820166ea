/*
 * Holds a mutable pair of integer x and y coordinates.
 */
package de.melrevik.goldgraeber;

class PosXY {
    int x,y;
    PosXY(int xx, int yy) {
        x=xx;
        y=yy;
    }
}
