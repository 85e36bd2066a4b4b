/*
 * Item drop with a count range and a chance. The constructor clamps values, roll draws a count,
 * and parse reads strings of the form MATERIAL[:min[-max][:chance]].
 */
package com.zalrinia.model;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Material;

public record DropDefinition(Material material, int minimum, int maximum, double chance) {
    /**
     * A null or air material throws. Otherwise values are clamped so 0 <= minimum <= maximum and
     * chance lies in 0..1; (-2, -5, 1.5) becomes (0, 0, 1.0).
     */
    public DropDefinition {
        if (material == null || material.isAir()) {
            throw new IllegalArgumentException("Drop material must be a non-air material");
        }
        minimum = Math.max(0, minimum);
        maximum = Math.max(minimum, maximum);
        chance = Math.max(0, Math.min(1, chance));
    }

    public int roll() {
        // nextDouble lies in [0,1), so chance 1 always passes, and chance 0 returns before
        // drawing. A failed chance yields 0 items.
        if (chance <= 0 || ThreadLocalRandom.current().nextDouble() > chance) {
            return 0;
        }
        // The upper bound of nextInt is exclusive, hence maximum + 1. Equal bounds skip the call,
        // since nextInt requires origin < bound.
        return minimum == maximum ? minimum : ThreadLocalRandom.current().nextInt(minimum, maximum + 1);
    }

    public static Optional<DropDefinition> parse(String input) {
        if (input == null || input.isBlank()) {
            return Optional.empty();
        }
        // "wheat:2-4:0.5" gives WHEAT, 2 to 4 items, chance 0.5. "wheat" alone gives 1 item at
        // chance 1, and parts after the third are ignored.
        String[] parts = input.trim().split(":");
        Material material = Material.matchMaterial(parts[0].trim().toUpperCase(Locale.ROOT));
        if (material == null || material.isAir()) {
            return Optional.empty();
        }
        int minimum = 1;
        int maximum = 1;
        double chance = 1D;
        try {
            if (parts.length >= 2) {
                String[] range = parts[1].trim().split("-", 2);
                minimum = Integer.parseInt(range[0]);
                maximum = range.length == 2 ? Integer.parseInt(range[1]) : minimum;
            }
            if (parts.length >= 3) {
                chance = Double.parseDouble(parts[2]);
            }
        } catch (NumberFormatException exception) {
            return Optional.empty();
        }
        // Unlike the constructor, parse rejects out-of-range values instead of clamping, so
        // "wheat:5-2" returns empty rather than a 5-5 drop.
        if (minimum < 0 || maximum < minimum || chance < 0D || chance > 1D) {
            return Optional.empty();
        }
        return Optional.of(new DropDefinition(material, minimum, maximum, chance));
    }
}
