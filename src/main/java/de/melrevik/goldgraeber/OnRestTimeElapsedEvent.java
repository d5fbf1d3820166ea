package de.melrevik.goldgraeber;

/**

 Liste der Ereignisse der Restzeit
 */

public interface OnRestTimeElapsedEvent {
    /**
     * byUser is true on a tap, with restMillis possibly negative. It is false with 0 when the
     * countdown runs out while drawing.
     */
    public void onRestTimeElapsed(boolean byUser, long restMillis);
    /**
     * Fired at most once per target time, when under 800 ms remain.
     */
    public void onRestTimeNearlyElapsed();
}
