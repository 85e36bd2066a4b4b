/*
 * Tracks players who started an inspect action, each allowed one use within 60 seconds of begin.
 */
package com.zalrinia.service;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class InspectService {
    private final Map<UUID, Long> waiting = new ConcurrentHashMap<>();

    public void begin(UUID player) { waiting.put(player, System.currentTimeMillis() + 60_000L); }
    /**
     * Removes the entry before checking expiry, so each begin allows at most one successful
     * consume and expired entries are discarded too.
     */
    public boolean consume(UUID player) {
        Long expires = waiting.remove(player);
        return expires != null && expires >= System.currentTimeMillis();
    }
    public void remove(UUID player) { waiting.remove(player); }
    public void clear() { waiting.clear(); }
}
