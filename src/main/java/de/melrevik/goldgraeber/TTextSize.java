/*
 * Holds a text bounding box with its width and height, plus a text size, all set by the
 * constructor.
 */
package de.melrevik.goldgraeber;

class TTextSize {

	int left, top, right, bottom, width, height;
	float textsize;

	public TTextSize(int fleft, int ftop, int fright, int fbottom, int fwidth, int fheight, float ftextsize) {
			left= fleft;
			top=ftop;
			right=fright;
			bottom = fbottom;
			width=fwidth;
			height=fheight;
			textsize=ftextsize;
	}
}
