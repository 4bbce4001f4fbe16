// Stand-in for Brigadier's CommandContext (Brigadier is not served by any registry).
package com.mojang.brigadier.context;

public record CommandContext<S>(S getSource) {}
