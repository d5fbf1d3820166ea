/*
 * Holds an integer x and y pair set by its constructor.
 */
package de.melrevik.goldgraeber;

class xy {
	int x,y;
	
	public xy(int fx, int fy) { 
		x=fx;
		y=fy;
	}
}
