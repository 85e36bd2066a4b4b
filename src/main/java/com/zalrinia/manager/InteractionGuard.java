/*
 * Rate-limits clicks per UUID, remembering the time of each UUID's last accepted click.
 */
package com.zalrinia.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InteractionGuard {
    private static final long CLICK_COOLDOWN_MS = 250L;

    private final Map<UUID, Long> clickCooldowns = new HashMap<>();

    /**
     * Only accepted clicks update the stored time, so rapid clicking cannot extend the lockout.
     * For example, a click accepted at 1000 ms blocks one at 1200 ms, and one at 1250 ms passes.
     */
    public boolean tryClick(UUID uuid) {
        long now = System.currentTimeMillis();
        Long previous = clickCooldowns.get(uuid);

        if (previous != null && now - previous < CLICK_COOLDOWN_MS) {
            return false;
        }

        clickCooldowns.put(uuid, now);
        return true;
    }

    public void clear() {
        clickCooldowns.clear();
    }
}
