package com.game.usdk.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the events that the SDK reports (what the game called) on to every registered handler.
 */
public class EventManager {

    /**
     * A HashMap, so handlers run in no set order, and nothing here is synchronized between
     * threads.
     */
    private static final Map<String, EventHandler> sEventHandlers = new HashMap<>();

    /**
     * Keeps the handler under its name; a second register under the same name replaces the first.
     */
    public static void registerEventHandler(String name, EventHandler handler) {
        sEventHandlers.put(name, handler);
    }

    /**
     * With no handler registered, the event is dropped. A handler that throws stops the handlers
     * after it.
     */
    public static void sendEvent(Event event) {
        for (EventHandler handler : sEventHandlers.values()) {
            handler.onEvent(event);
        }
    }

    public interface EventHandler {
        void onEvent(Event event);
    }

    public static class Event {

        /**
         * The event kind, such as 1001 from GameUSDKApplication.onCreate or 2001 from the example
         * game's onCreate.
         */
        private final int flag;

        private final HashMap<String, String> extra;

        /**
         * @param extra the event's parameters, such as zoneId and roleName; may be null
         */
        public Event(int flag, HashMap<String, String> extra) {
            this.flag = flag;
            this.extra = extra;
        }

        public int getFlag() {
            return flag;
        }

        public HashMap<String, String> getExtra() {
            return extra;
        }
    }
}
