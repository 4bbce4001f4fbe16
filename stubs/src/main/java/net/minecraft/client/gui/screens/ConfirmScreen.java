// Stand-in for Minecraft's ConfirmScreen (Minecraft is not served by any registry).
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A question with Yes and No buttons; the callback gets the answer, Escape answers no. */
public class ConfirmScreen extends Screen {
    private final BooleanConsumer callback;
    private final Component message;
    private final Component yes;
    private final Component no;
    private List<FormattedCharSequence> lines = List.of();

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message, Component yes, Component no) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yes = yes;
        this.no = no;
    }

    @Override
    protected void init() {
        lines = font.split(message, width - 50);
        int buttonY = Math.min(90 + lines.size() * font.lineHeight + 12, height - 24);
        addRenderableWidget(new Button(width / 2 - 155, buttonY, 150, 20, yes, b -> callback.accept(true), Button.DEFAULT_NARRATION));
        addRenderableWidget(new Button(width / 2 + 5, buttonY, 150, 20, no, b -> callback.accept(false), Button.DEFAULT_NARRATION));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 70, 0xFFFFFF);
        for (int i = 0; i < lines.size(); i++) {
            // Each line is drawn from its plain text, as the stub Font wraps the message's
            // getString output, so any styling in the message is lost, unlike Minecraft, which
            // draws the formatted lines.
            String line = lines.get(i).text();
            graphics.drawString(font, line, (width - font.width(line)) / 2, 90 + i * font.lineHeight, 0xFFFFFF, true);
        }
    }

    @Override
    public void onClose() { callback.accept(false); }
}
