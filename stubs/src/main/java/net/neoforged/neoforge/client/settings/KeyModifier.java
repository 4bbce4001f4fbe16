// Stand-in for NeoForge's KeyModifier (NeoForge is not served by any registry).
package net.neoforged.neoforge.client.settings;

import net.minecraft.network.chat.Component;

public enum KeyModifier {
    CONTROL("Ctrl");

    private final String label;

    KeyModifier(String label) { this.label = label; }

    /** "Ctrl + N" for the key's own name "N". */
    public Component getCombinedName(Component keyName) {
        return Component.literal(label + " + " + keyName.getString());
    }
}
