// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class Command {
    private final String name;
    private String description = "";
    private String usage;
    private List<String> aliases = new ArrayList<>();
    private String permission;
    private String permissionMessage;

    protected Command(String name) {
        this.name = name;
        this.usage = "/" + name;
    }

    /** Runs the command; true when it was handled. */
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    /** By default the online player names that start with the last argument. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // With no arguments every online name is offered here; Bukkit returns an empty list then,
        // and also drops players the sender cannot see.
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        List<String> names = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(last)) names.add(player.getName());
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    public Command setDescription(String description) { this.description = description == null ? "" : description; return this; }
    public String getUsage() { return usage; }
    public Command setUsage(String usage) { this.usage = usage == null ? "" : usage; return this; }
    public List<String> getAliases() { return aliases; }
    public Command setAliases(List<String> aliases) { this.aliases = new ArrayList<>(aliases); return this; }
    public void setPermission(String permission) { this.permission = permission; }
    public Command setPermissionMessage(String message) { this.permissionMessage = message; return this; }

    /** True when the sender may use it; otherwise tells the sender so. */
    public boolean testPermission(CommandSender target) {
        // The permission is tested as one node here; Bukkit splits it on semicolons and passes
        // when any one matches.
        if (permission == null || permission.isEmpty() || target.hasPermission(permission)) return true;
        target.sendMessage(permissionMessage != null ? permissionMessage
                : "\u00a7cI'm sorry, but you do not have permission to perform this command. "
                + "Please contact the server administrators if you believe that this is in error.");
        return false;
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "(" + name + ")"; }
}
