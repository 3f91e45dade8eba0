/*
 * Posts a string-typed event on EventBus's default bus. Subscribers compare getType to pick the
 * events they handle.
 */
package com.callavia.android.utilities;

import org.greenrobot.eventbus.EventBus;

/** A named event for the screens registered on EventBus. */
public class Event {
    private final String type;

    public Event(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public static void sendSimpleEvent(String type) {
        // Delivered to every subscriber registered for Event on the default bus.
        EventBus.getDefault().post(new Event(type));
    }
}
