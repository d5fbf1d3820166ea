package de.melrevik.goldgraeber;

/**

 Interface für Ereignisse des Spiels
 */

public interface OnGoldgraeberEvent {
    public Choice onCanClick(TStein st, int mPlayMode, boolean mSateliteStoneMode, int sx, int sy);
    public void onEndOfLevelAwardsReady();
    public void onEndOfLevelMoneyEarned(int money);
    public void onClicked();
}
