package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.FieldBuilder;

import net.minecraft.class_2561;

/** Stand-in for Cloth Config's ConfigEntryBuilder: sliders have bounds, toggles and plain fields none. */
public class ConfigEntryBuilder {
    /**
     * Cloth Config returns a builder class per widget; this stub shares one.
     */
    public FieldBuilder<Integer> startIntSlider(class_2561 title, int value, int min, int max) {
        return new FieldBuilder<>(title, value, min, max);
    }

    public FieldBuilder<Boolean> startBooleanToggle(class_2561 title, boolean value) {
        return new FieldBuilder<>(title, value, null, null);
    }

    public FieldBuilder<Integer> startIntField(class_2561 title, int value) {
        return new FieldBuilder<>(title, value, null, null);
    }
}
