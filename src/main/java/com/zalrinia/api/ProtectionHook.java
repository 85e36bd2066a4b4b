package com.zalrinia.api;

import org.bukkit.block.Block;

/** Hook externo opcional; retorna true para liberar a colheita. */
@FunctionalInterface
public interface ProtectionHook {
    /**
     * Returning false blocks the harvest of this block.
     */
    boolean canHarvest(Block block);
}
