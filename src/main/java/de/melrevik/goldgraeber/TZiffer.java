/*
 * A plain record of animation positions, step, direction and an active flag.
 */
package de.melrevik.goldgraeber;

class TZiffer {

	double currentPosition,startPosition,targetPosition,step;
	boolean animationActive;
	int direction;
}
