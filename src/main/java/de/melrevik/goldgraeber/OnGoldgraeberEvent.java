/*
 * Declares the callbacks the game reports to its host: a Choice for a stone click, end-of-level
 * awards and money, and plain clicks.
 */
package de.melrevik.goldgraeber;

/**

 Interface für Ereignisse des Spiels
 */

public interface OnGoldgraeberEvent {
    public Choice onCanClick(TStein hotStein, int amountOfBricks, boolean isGold, int x, int y);
    public void onEndOfLevelAwardsReady();
    public void onEndOfLevelMoneyEarned(int money);
    public void onClicked();
}
