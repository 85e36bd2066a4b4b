package com.zalrinia.api;

import org.bukkit.Material;
import org.bukkit.block.Block;

/** Serviço público para outros plugins consultarem dados do LF-Pistons. */
public interface ZalriNiaApi {
    /** Indica se o bloco pertence a uma planta configurada. */
    boolean isPlantEnabled(Block block);

    /** Diagnostica o piston vinculado a uma planta. */
    PistonInspection inspect(Block block);

    /** Total de colheitas registradas. */
    long getTotalHarvests();

    /**
     * Harvest count recorded for the world with this name.
     */
    long getWorldHarvests(String worldName);

    /**
     * Harvest count recorded for one plant material.
     */
    long getPlantHarvests(Material plant);

    /**
     * Registers a hook under an id so unregisterProtectionHook can remove it with the same id.
     */
    void registerProtectionHook(String id, ProtectionHook hook);

    void unregisterProtectionHook(String id);
}
