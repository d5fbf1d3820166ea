package de.melrevik.goldgraeber;

/**

 Liste von Ereignissen eines Sondersteins mit Ablaufzeit
 */

public interface OnSpecialItemElapsedEvent {
    public void onSpecialItemTimeElapsed();
    public void onClicked();
    public void onUnClicked();
}
