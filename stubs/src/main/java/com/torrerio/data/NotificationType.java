package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an enumeration of the engine.
 */
public final class NotificationType extends Enum {
    public static final NotificationType Forward = new NotificationType(0, 0);

    private NotificationType(int value, int ugcValue) {
        super(value, ugcValue);
    }
}
