/*
 * A mutable record of coordinates, flags and animation progress values, with no behaviour of its
 * own.
 */
package de.melrevik.goldgraeber;

class TStein {

	int y1, y2, px, py, x1, x2, anz, farbe;
	boolean bearb, markForDelete;

	boolean isAnimated, isFadeOutAnimation;
	double storyBoardProgress,storyBoardPosition;

	int xSource,ySource,xDest,yDest;
	int fadeOutColor;
	double fadeOutPosition;

	boolean alreadyChecked;
}
