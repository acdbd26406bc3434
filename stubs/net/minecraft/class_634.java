package net.minecraft;

/** Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the connection the JOIN and DISCONNECT events name. */
public class class_634 {
}
