package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.class_2561;

/** Stand-in for Cloth Config's field builders (int slider, boolean toggle, int field). */
public class FieldBuilder<T> {
    private final class_2561 title;
    private final T value;
    private final Integer min, max;
    private T defaultValue;
    private class_2561[] tooltip = new class_2561[0];
    private Consumer<T> saveConsumer;

    public FieldBuilder(class_2561 title, T value, Integer min, Integer max) {
        this.title = title;
        this.value = value;
        this.min = min;
        this.max = max;
    }

    public FieldBuilder<T> setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public FieldBuilder<T> setTooltip(class_2561... tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public FieldBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    /**
     * The tooltip is only stored here and no stub screen draws it, where Cloth Config shows it on
     * hover.
     */
    public AbstractConfigListEntry<T> build() {
        return new AbstractConfigListEntry<>(title, value, defaultValue, min, max, tooltip, saveConsumer);
    }
}
