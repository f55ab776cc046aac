/*
 * Singleton registry that maps event names to listeners and calls each listener registered for a
 * name when the core dispatches that event.
 */
package com.lanvelor.fnsdk.core.listener;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands the core's events to the observers registered for their names.
 */
public class FNEventManager {

    private static final FNEventManager instance = new FNEventManager();

    /**
     * Guarded by this instance's lock; each list keeps registration order.
     */
    private final Map<String, List<SsjjFNListener>> observers = new HashMap<String, List<SsjjFNListener>>();

    private FNEventManager() {
    }

    public static FNEventManager getInstance() {
        return instance;
    }

    /**
     * There is no duplicate check, so a listener added twice for a name is called twice.
     */
    public synchronized void addObserver(String[] eventNames, SsjjFNListener listener) {
        for (String eventName : eventNames) {
            List<SsjjFNListener> list = observers.get(eventName);
            if (list == null) {
                list = new ArrayList<SsjjFNListener>();
                observers.put(eventName, list);
            }
            list.add(listener);
        }
    }

    /**
     * Called by the core when an event happens. params carries "eventState", "eventData" (JSON
     * text) and the event's other keys; "eventName" is set here.
     */
    public void dispatchEvent(String eventName, SsjjFNParams params) {
        List<SsjjFNListener> list;
        // The list is copied under the lock so that listeners run outside it and may register
        // observers without disturbing this loop.
        synchronized (this) {
            list = observers.get(eventName);
            if (list == null) {
                // With no observers, params is left untouched.
                return;
            }
            list = new ArrayList<SsjjFNListener>(list);
        }
        // Every listener receives the same params object, so a change made by one listener is seen
        // by the next.
        params.put("eventName", eventName);
        for (SsjjFNListener listener : list) {
            // The code is always 0 and the message is the event name.
            listener.onCallback(0, eventName, params);
        }
    }
}
