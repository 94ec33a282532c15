/*
 * Supplies polling interval and minimum distance; receives idle time in milliseconds.
 */
package com.valrario.bike.service.gps;

public interface LocationListenerPolicy {
    public abstract long getDesiredPollingInterval();
    public abstract int getMinDistance();
    public abstract void updateIdleTime(long ms);
}
