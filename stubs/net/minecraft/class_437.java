package net.minecraft;

/** Stand-in for Minecraft's Screen (class_437): a titled screen that the client shows. */
public class class_437 {
    protected final class_2561 title;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    public class_2561 getTitle() { return title; }

    /** close: back to no screen. */
    public void method_25419() {
        class_310.method_1551().method_1507(null);
    }
}
