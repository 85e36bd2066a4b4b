// Stand-in for the Paper API (stubs/): not Paper's code.
package io.papermc.paper.plugin.configuration;

/** The name and version a plugin declares in its plugin.yml. */
public interface PluginMeta {
    String getName();
    String getVersion();
}
