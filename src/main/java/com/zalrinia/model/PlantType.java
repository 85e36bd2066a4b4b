/*
 * Immutable entry in the supported-plant table that PlantRegistry builds at construction.
 */
package com.zalrinia.model;

import org.bukkit.Material;

public record PlantType(
        Material key,
        Material displayMaterial,
        boolean stageBased,
        boolean specialHandling
) {
}
