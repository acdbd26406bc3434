package me.shedaniel.clothconfig2.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Stand-in for Cloth Config's screen: its categories and entries. Saving runs every entry's save consumer, then
 * the saving runnable, and returns to the parent; closing returns to the parent without saving.
 */
public class ClothConfigScreen extends class_437 {
    private final class_437 parent;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;

    public ClothConfigScreen(class_437 parent, class_2561 title, Collection<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = new ArrayList<>(categories);
        this.savingRunnable = savingRunnable;
    }

    public List<ConfigCategory> getCategories() { return categories; }

    /** The entry of that title, in any category. */
    @SuppressWarnings("unchecked")
    public <T> AbstractConfigListEntry<T> getEntry(String title) {
        for (ConfigCategory category : categories) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                if (entry.getFieldName().getString().equals(title)) return (AbstractConfigListEntry<T>) entry;
            }
        }
        throw new IllegalArgumentException("No entry " + title);
    }

    public void saveAll() {
        for (ConfigCategory category : categories) category.getEntries().forEach(AbstractConfigListEntry::save);
        if (savingRunnable != null) savingRunnable.run();
        method_25419();
    }

    @Override
    public void method_25419() {
        class_310.method_1551().method_1507(parent);
    }
}
