/*
 * Carries a harvest that is about to happen, and lets listeners cancel it or change its drops
 * before it proceeds. The event owns a single drop list. setDrops rebuilds that list from a copy
 * of its input, removing nulls, air and empty stacks and storing clones. The constructor sends its
 * own drops through the same path.
 */
package com.zalrinia.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class HarvestPreEvent extends Event implements Cancellable {

    /**
     * This list is shared by all instances and returned by both accessors, as Bukkit's event
     * registration expects.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Block plantBlock;
    private final Block pistonBlock;
    private final Material plantType;
    private final String customCropId;
    private final int harvestedUnits;
    private final List<ItemStack> drops;
    /**
     * Starts false and changes only through setCancelled.
     */
    private boolean cancelled;

    public HarvestPreEvent(Block plantBlock, Block pistonBlock, Material plantType, String customCropId,
            int harvestedUnits, List<ItemStack> drops) {
        this.plantBlock = plantBlock;
        this.pistonBlock = pistonBlock;
        this.plantType = plantType;
        this.customCropId = customCropId;
        this.harvestedUnits = harvestedUnits;
        // The list is created empty before setDrops runs, so the constructor's drops get the same
        // filtering and cloning as any later replacement.
        this.drops = new ArrayList<>();
        setDrops(drops);
    }

    public Block getPlantBlock() {
        return plantBlock;
    }

    public Block getPistonBlock() {
        return pistonBlock;
    }

    public Material getPlantType() {
        return plantType;
    }

    public String getCustomCropId() {
        return customCropId;
    }

    public int getHarvestedUnits() {
        return harvestedUnits;
    }

    /**
     * Mutable drop list. Listeners may replace entries via {@link #setDrops(List)}.
     */
    public List<ItemStack> getDrops() {
        // Returns the live list, so items added to it directly skip the filtering in setDrops.
        return drops;
    }

    public void setDrops(List<ItemStack> replacements) {
        // Copy first so passing this event's own drop list is not cleared before it is read
        List<ItemStack> source = replacements == null ? null : new ArrayList<>(replacements);
        // The list is cleared even when the input is null, so setDrops(null) leaves the event with
        // no drops.
        drops.clear();
        if (source == null) {
            return;
        }

        // For example, the input [stone x3, null, air x1, dirt x0] leaves only a clone of stone
        // x3.
        source.stream()
                .filter(Objects::nonNull)
                .filter(item -> !item.getType().isAir() && item.getAmount() > 0)
                .map(ItemStack::clone)
                .forEach(drops::add);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

    public static @NotNull HandlerList getHandlerList() {
        return HANDLERS;
    }
}
