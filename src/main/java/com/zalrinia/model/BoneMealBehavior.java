/*
 * Per-plant bone meal choice held in PlantSettings, which defaults to VANILLA.
 */
package com.zalrinia.model;

public enum BoneMealBehavior {
    VANILLA,
    HARVEST,
    DENY
}
