package net.minecraft;

/** Stand-in for Minecraft's MatrixStack (class_4587); the mod only names it. */
public class class_4587 {
}
