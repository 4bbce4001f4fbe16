// Stand-in for Minecraft's FormattedCharSequence (Minecraft is not served by any registry).
package net.minecraft.util;

/** One wrapped line of plain text. */
public record FormattedCharSequence(String text) {}
