// Stand-in for the GriefPrevention plugin (stubs/): not its code.
package me.ryanhamshire.GriefPrevention;

public class GriefPrevention {
    /** Set afresh each time the stand-in server starts. */
    public static GriefPrevention instance;

    public DataStore dataStore = new DataStore();
}
