// Stand-in for the CustomCrops plugin (stubs/): not its code.
package net.momirealms.customcrops.api;

public class CustomCrop {
    private final String id;

    CustomCrop(String id) { this.id = id; }

    public String getId() { return id; }
}
