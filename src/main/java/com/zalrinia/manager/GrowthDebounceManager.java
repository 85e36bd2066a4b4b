/*
 * Remembers when each block location last passed a check and decides whether a new check there may
 * go ahead within a caller-given interval. Each query first purges entries older than ten seconds,
 * then either rejects or stores the current time and accepts.
 */
package com.zalrinia.manager;

import com.zalrinia.util.BlockKey;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.block.Block;

/**
 * Limits repeated checks of the same block location within a debounce interval.
 */
public class GrowthDebounceManager {

    private static final long CLEANUP_WINDOW_MS = 10_000L;

    private final Map<BlockKey, Long> recentChecks = new HashMap<>();

    public boolean shouldProcess(Block block, long debounceMs) {
        return shouldProcess(block.getLocation(), debounceMs);
    }

    public boolean shouldProcess(Location location, long debounceMs) {
        cleanup();

        BlockKey key = BlockKey.of(location);
        long now = System.currentTimeMillis();
        Long previous = recentChecks.get(key);

        // With debounceMs 500, a repeat 300 ms after the last accepted check returns false without
        // updating the stored time, so rejections never extend the wait.
        if (previous != null && now - previous < debounceMs) {
            return false;
        }

        recentChecks.put(key, now);
        return true;
    }

    public void clear() {
        recentChecks.clear();
    }

    private void cleanup() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<BlockKey, Long>> iterator = recentChecks.entrySet().iterator();
        while (iterator.hasNext()) {
            // Purging scans every entry on each query.
            if (now - iterator.next().getValue() > CLEANUP_WINDOW_MS) {
                iterator.remove();
            }
        }
    }
}
