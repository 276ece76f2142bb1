/* Stand-in (not the real game) for Minecraft's client play handler: only handed to the play events. See README. */
package net.minecraft;

public class class_634 {
}
