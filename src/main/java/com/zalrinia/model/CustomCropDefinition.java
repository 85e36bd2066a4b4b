/*
 * Immutable crop definition whose constructor normalizes its input. The provider is uppercased,
 * with GENERIC as the default, and ids are lowercased into an unmodifiable set. Display falls back
 * to the carrier material, reset falls back to AIR, and drops are copied into an unmodifiable
 * list.
 */
package com.zalrinia.model;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Material;

public record CustomCropDefinition(
        String key,
        String provider,
        Set<String> ids,
        Material carrierMaterial,
        int matureAge,
        Material displayMaterial,
        Material resetMaterial,
        int scanRadius,
        List<DropDefinition> drops
) {
    public CustomCropDefinition {
        provider = provider == null ? "GENERIC" : provider.toUpperCase(Locale.ROOT);
        ids = ids == null ? Set.of() : ids.stream()
                .map(value -> value.toLowerCase(Locale.ROOT))
                .collect(Collectors.toUnmodifiableSet());
        displayMaterial = displayMaterial == null ? carrierMaterial : displayMaterial;
        resetMaterial = resetMaterial == null ? Material.AIR : resetMaterial;
        // Clamped to 1..16: 0 becomes 1 and 40 becomes 16.
        scanRadius = Math.max(1, Math.min(16, scanRadius));
        drops = drops == null ? List.of() : List.copyOf(drops);
    }
}
