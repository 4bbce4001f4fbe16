// Stand-in for Minecraft's CommandSourceStack (Minecraft is not served by any registry).
package net.minecraft.commands;

/** Who runs a command; the client's own commands run as the local player. */
public class CommandSourceStack {}
