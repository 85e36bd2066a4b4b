// Stand-in for the GriefPrevention plugin (stubs/): not its code.
package me.ryanhamshire.GriefPrevention;

public class Claim {
}
