// Stand-in for the Bukkit configuration API (stubs/): not Bukkit's code.
package org.bukkit.configuration;

/** Thrown when configuration text cannot be parsed. */
public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) {
        super(message);
    }

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
