/* Stand-in (not the real game) for Minecraft's Packet: here only a custom payload on its way out. See README. */
package net.minecraft;

public record class_2596<T>(class_8710 payload) {
}
