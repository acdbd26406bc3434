package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;

import net.minecraft.class_2561;

/** Stand-in for Cloth Config's entry: title, value, default, slider bounds (null when none), tooltip, save consumer. */
public class AbstractConfigListEntry<T> {
    private final class_2561 title;
    private final T defaultValue;
    private final Integer min, max;
    private final class_2561[] tooltip;
    private final Consumer<T> saveConsumer;
    private T value;

    public AbstractConfigListEntry(class_2561 title, T value, T defaultValue, Integer min, Integer max,
                                   class_2561[] tooltip, Consumer<T> saveConsumer) {
        this.title = title;
        this.value = value;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
        this.tooltip = tooltip;
        this.saveConsumer = saveConsumer;
    }

    public class_2561 getFieldName() { return title; }
    public T getValue() { return value; }
    public T getDefaultValue() { return defaultValue; }
    public Integer getMin() { return min; }
    public Integer getMax() { return max; }

    /** What the widget sets; a slider stops at its bounds. */
    @SuppressWarnings("unchecked")
    public void setValue(T value) {
        this.value = min == null ? value : (T) Integer.valueOf(Math.max(min, Math.min(max, (Integer) value)));
    }

    /** Hands the value to the save consumer. */
    public void save() {
        if (saveConsumer != null) saveConsumer.accept(value);
    }
}
