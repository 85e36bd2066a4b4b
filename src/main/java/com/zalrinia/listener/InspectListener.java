/*
 * Handles one-shot piston inspections. When a player whose inspection the inspect service reports
 * as pending clicks a block, the click is cancelled. If the block normalizes to a supported plant,
 * the piston service inspects around it using that plant's per-world scan radius, and the result
 * is printed as raw chat lines. Pending inspections are removed when the player quits.
 */
package com.zalrinia.listener;

import com.zalrinia.ZalriNiaPlugin;
import com.zalrinia.api.PistonInspection;
import com.zalrinia.util.MessageUtil;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class InspectListener implements Listener {

    private final ZalriNiaPlugin plugin;
    private final MessageUtil messages;

    public InspectListener(ZalriNiaPlugin plugin) {
        this.plugin = plugin;
        this.messages = new MessageUtil(plugin);
    }

    /**
     * With ignoreCancelled false, inspection clicks are handled even when another listener has
     * already cancelled the interaction.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onInteract(PlayerInteractEvent event) {
        // Only block clicks count; air clicks and physical actions never consume a pending
        // inspection.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK && event.getAction() != Action.LEFT_CLICK_BLOCK) {
            return;
        }

        // Only clicks for which the inspect service's consume returns true go on; any other click
        // is left exactly as it was.
        if (!plugin.getInspectService().consume(event.getPlayer().getUniqueId())) {
            return;
        }

        // Cancelling before the block check means the inspecting click never breaks or uses the
        // block.
        event.setCancelled(true);

        Block block = event.getClickedBlock();
        if (block == null) {
            return;
        }

        Material plant = plugin.getPlantRegistry().normalizeInputMaterial(block.getType());
        // Non-plant blocks get an error line and no inspection is run.
        if (plant == null) {
            messages.sendRaw(event.getPlayer(), "&cO bloco clicado não é uma planta vanilla suportada.");
            return;
        }

        // The scan radius comes from the clicked plant's settings in that world, so different
        // plants or worlds can search different distances.
        int radius = plugin.getPluginConfig().getPlantSettings(block.getWorld(), plant).scanRadius();
        PistonInspection result = plugin.getPistonService().inspect(block, radius);

        messages.sendRaw(event.getPlayer(), "&8&m---------------- &aLF-Pistons Inspect &8&m----------------");
        messages.sendRaw(event.getPlayer(), "&7Planta: &f" + plant + " &8(" + format(block) + ")");
        messages.sendRaw(event.getPlayer(), "&7Resultado: " + (result.valid() ? "&aVÁLIDO" : "&cINVÁLIDO"));

        // Piston type, location, facing and distance are printed only when the inspection located
        // a piston; the reason line is always printed.
        if (result.pistonLocation() != null) {
            messages.sendRaw(event.getPlayer(), "&7Pistão: &f" + result.pistonType()
                    + " &8(" + format(result.pistonLocation().getBlock()) + ")");
            messages.sendRaw(event.getPlayer(), "&7Direção: &f" + result.facing()
                    + " &7| Distância: &f" + result.distance());
        }

        messages.sendRaw(event.getPlayer(), "&7Motivo: &f" + result.reason());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getInspectService().remove(event.getPlayer().getUniqueId());
    }

    /**
     * Produces "world:x,y,z", e.g. "world:10,64,-3".
     */
    private String format(Block block) {
        return block.getWorld().getName() + ":" + block.getX() + "," + block.getY() + "," + block.getZ();
    }
}
