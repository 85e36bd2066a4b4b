/*
 * Per-plant settings whose constructor clamps the scan radius to 1..16, defaults bone meal to
 * VANILLA, and copies drops into an unmodifiable list.
 */
package com.zalrinia.model;

import java.util.List;

public record PlantSettings(int scanRadius, BoneMealBehavior boneMealBehavior, List<DropDefinition> drops) {
    public PlantSettings {
        scanRadius = Math.max(1, Math.min(16, scanRadius));
        boneMealBehavior = boneMealBehavior == null ? BoneMealBehavior.VANILLA : boneMealBehavior;
        drops = drops == null ? List.of() : List.copyOf(drops);
    }

    public boolean hasCustomDrops() {
        return !drops.isEmpty();
    }
}
