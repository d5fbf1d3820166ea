/*
 * Holds two boolean flags, normalClick and singleBrickClick, describing a click.
 */
package de.melrevik.goldgraeber;

class Choice
{
    boolean normalClick;
    boolean singleBrickClick;
}
