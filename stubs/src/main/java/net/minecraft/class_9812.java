/* Stand-in (not the real game) for Minecraft's DisconnectionDetails: the reason shown to the player. See README. */
package net.minecraft;

public record class_9812(class_2561 reason) {
}
