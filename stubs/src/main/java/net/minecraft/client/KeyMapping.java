// Stand-in for Minecraft's KeyMapping with NeoForge's context and modifier (Minecraft is not served by any registry).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

/** A binding of modifier + key; each press while its context is active queues one click. */
public class KeyMapping {
    private final String name;
    private final KeyConflictContext context;
    private final KeyModifier modifier;
    private final int key;
    private int clicks;

    public KeyMapping(String name, KeyConflictContext context, KeyModifier modifier, InputConstants.Type type,
            int key, String category) {
        this.name = name;
        this.context = context;
        this.modifier = modifier;
        this.key = key;
    }

    public String getName() { return name; }
    public int key() { return key; }

    /** Queues a click if the context is active; false if it is not. */
    public boolean press() {
        if (!context.isActive()) return false;
        clicks++;
        return true;
    }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /** GLFW printable key codes are their upper-case characters. */
    public Component getTranslatedKeyMessage() {
        return modifier.getCombinedName(Component.literal(Character.toString(key)));
    }
}
