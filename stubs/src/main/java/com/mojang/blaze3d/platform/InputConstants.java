// Stand-in for Blaze3D's InputConstants (Minecraft is not served by any registry).
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public enum Type { KEYSYM }
}
