// Stand-in for Minecraft's Options (Minecraft is not served by any registry).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public String languageCode = "en_us";
    public boolean hideGui;
    public final List<KeyMapping> keyMappings = new ArrayList<>();
}
