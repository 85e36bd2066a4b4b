/*
 * Describes a finished harvest as read-only data: the plant and piston blocks, the plant material,
 * a custom crop id, the unit count and the drops. The drops are cloned when the event is built, so
 * later changes to the caller's stacks do not appear here.
 */
package com.zalrinia.api.event;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class HarvestPostEvent extends Event {

    /**
     * One handler list is shared by every instance, and both getHandlers and the static
     * getHandlerList return this same object, as Bukkit's event registration expects.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Block plantBlock;
    private final Block pistonBlock;
    private final Material plantType;
    private final String customCropId;
    private final int harvestedUnits;
    private final List<ItemStack> drops;

    public HarvestPostEvent(Block plantBlock, Block pistonBlock, Material plantType, String customCropId,
            int harvestedUnits, List<ItemStack> drops) {
        this.plantBlock = plantBlock;
        this.pistonBlock = pistonBlock;
        this.plantType = plantType;
        this.customCropId = customCropId;
        this.harvestedUnits = harvestedUnits;
        // A null list becomes an empty list; otherwise each stack is cloned and Stream.toList
        // gathers them into an unmodifiable list, so listeners can read the drops but not change
        // them.
        this.drops = drops == null ? List.of() : drops.stream().map(ItemStack::clone).toList();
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
     * Immutable snapshot of the drops.
     */
    public List<ItemStack> getDrops() {
        return drops;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

    public static @NotNull HandlerList getHandlerList() {
        return HANDLERS;
    }
}
