// Stand-in for Minecraft's Font (Minecraft is not served by any registry).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A plain font: every character advances ADVANCE px, lines are lineHeight px apart. */
public class Font {
    public static final int ADVANCE = 6;
    public final int lineHeight = 9;

    public int width(String text) { return text.codePointCount(0, text.length()) * ADVANCE; }

    /** The longest prefix of text that fits in width. */
    public String plainSubstrByWidth(String text, int width) {
        int count = Math.clamp(width / ADVANCE, 0, text.codePointCount(0, text.length()));
        return text.substring(0, text.offsetByCodePoints(0, count));
    }

    /** Wraps at line breaks, then at the last space that fits, cutting words longer than a line. */
    public List<FormattedCharSequence> split(Component text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String rest : text.getString().split("\n", -1)) {
            while (width(rest) > width) {
                int cut = rest.offsetByCodePoints(0, Math.max(1, width / ADVANCE));
                int space = rest.lastIndexOf(' ', cut);
                lines.add(new FormattedCharSequence(rest.substring(0, space > 0 ? space : cut)));
                rest = rest.substring(space > 0 ? space + 1 : cut);
            }
            lines.add(new FormattedCharSequence(rest));
        }
        return lines;
    }
}
