// Stand-in for the Paper API (stubs/): not Paper's code.
package org.bukkit.plugin;

public enum ServicePriority { Lowest, Low, Normal, High, Highest }
