// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

/** A command declared in a plugin's plugin.yml. */
public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
        this.executor = owner instanceof CommandExecutor e ? e : null;
    }

    public Plugin getPlugin() { return owner; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (!owner.isEnabled()) {
            // Paper throws CommandException here, not IllegalStateException.
            throw new IllegalStateException("Cannot execute command '" + commandLabel + "' in plugin "
                    + owner.getName() + " - plugin is disabled.");
        }
        if (!testPermission(sender)) return true;
        // Exceptions from the executor propagate unwrapped here; Paper wraps them in
        // CommandException.
        boolean handled = executor != null && executor.onCommand(sender, this, commandLabel, args);
        if (!handled && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", commandLabel).split("\n")) sender.sendMessage(line);
        }
        return handled;
    }

    /** The completer's list; the executor's when there is no completer; player names when both give null. */
    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> result = null;
        if (completer != null) result = completer.onTabComplete(sender, this, alias, args);
        if (result == null && executor instanceof TabCompleter tab) result = tab.onTabComplete(sender, this, alias, args);
        return result != null ? result : super.tabComplete(sender, alias, args);
    }
}
