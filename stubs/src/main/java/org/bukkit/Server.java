// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();
    ServicesManager getServicesManager();
    BukkitScheduler getScheduler();
    List<World> getWorlds();
    World getWorld(String name);
    ConsoleCommandSender getConsoleSender();
    Collection<? extends Player> getOnlinePlayers();
    Player getPlayerExact(String name);
    boolean dispatchCommand(CommandSender sender, String commandLine);
    Logger getLogger();
    double[] getTPS();
    double getAverageTickTime();
    boolean isPrimaryThread();
}
