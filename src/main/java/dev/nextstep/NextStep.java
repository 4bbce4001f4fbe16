/*
 * Client-side entry point for the guide. The constructor registers the inspection network and
 * services, then hooks key and HUD registration to the mod bus, and hooks tick, client-command and
 * hologram-render listeners to the game bus. Each client tick advances the inspection, guide and
 * hologram controllers and opens the welcome screen when it is needed. It then turns queued key
 * presses into guide or hologram actions and finally runs an optional development check. Two HUD
 * layers draw above everything: the hologram HUD and a pinned panel that summarises the tracked
 * lesson's current step.
 */
package dev.nextstep;

import com.mojang.blaze3d.platform.InputConstants;

import dev.nextstep.client.ClientInspection;
import dev.nextstep.client.GuideController;
import dev.nextstep.client.GuideScreen;
import dev.nextstep.client.WelcomeScreen;
import dev.nextstep.client.hologram.HologramController;
import dev.nextstep.client.hologram.HologramRenderer;
import dev.nextstep.core.GuideResult;
import dev.nextstep.inspection.InspectionNetwork;
import dev.nextstep.inspection.InspectionService;

import java.lang.reflect.Method;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

@Mod(value = "nextstep", dist = Dist.CLIENT)
public final class NextStep {

    /**
     * Five mappings, each defaulting to Control plus a letter and active only in game, share one
     * category; registerKeys registers them and tick polls them.
     */
    public static final KeyMapping OPEN = new KeyMapping("key.nextstep.open", KeyConflictContext.IN_GAME, KeyModifier.CONTROL, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_N, "key.categories.nextstep");
    public static final KeyMapping HOLO_FIX = new KeyMapping("key.nextstep.holo_fix", KeyConflictContext.IN_GAME, KeyModifier.CONTROL, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, "key.categories.nextstep");
    public static final KeyMapping HOLO_ROTATE = new KeyMapping("key.nextstep.holo_rotate", KeyConflictContext.IN_GAME, KeyModifier.CONTROL, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, "key.categories.nextstep");
    public static final KeyMapping HOLO_STOP = new KeyMapping("key.nextstep.holo_stop", KeyConflictContext.IN_GAME, KeyModifier.CONTROL, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, "key.categories.nextstep");
    public static final KeyMapping HOLO_LAYERS = new KeyMapping("key.nextstep.holo_layers", KeyConflictContext.IN_GAME, KeyModifier.CONTROL, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_L, "key.categories.nextstep");
    /**
     * Resolved once at construction, so the property checks and reflective lookup are not repeated
     * every tick.
     */
    private final Runnable developmentTick = developmentHarness();

    /**
     * The mod bus carries the registration events (keys, GUI layers); NeoForge.EVENT_BUS carries
     * the per-tick, command and render events. The server entry point repeats the two inspection
     * registrations.
     */
    public NextStep(IEventBus bus) {
        InspectionNetwork.register(bus);
        InspectionService.register();
        ClientInspection.register();
        bus.addListener(this::registerKeys);
        bus.addListener(this::registerHud);
        NeoForge.EVENT_BUS.addListener(this::tick);
        NeoForge.EVENT_BUS.addListener(this::commands);
        NeoForge.EVENT_BUS.addListener(HologramRenderer::render);
    }

    private void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN);
        event.register(HOLO_FIX);
        event.register(HOLO_ROTATE);
        event.register(HOLO_STOP);
        event.register(HOLO_LAYERS);
    }

    /**
     * Order per tick: controllers first, then the welcome check, then hologram state, then key
     * presses, so key actions act on the state already updated this tick.
     */
    private void tick(ClientTickEvent.Post event) {
        ClientInspection.tick();
        GuideController.INSTANCE.tick();
        // The first-run introduction opens, over no other screen, until this world's progress has seen it.
        if (Minecraft.getInstance().screen == null && GuideController.INSTANCE.introductionNeeded()) {
            Minecraft.getInstance().setScreen(new WelcomeScreen(null));
        }
        HologramController.tick();
        // consumeClick reports one queued press per call, so each while loop handles several
        // presses made within one tick instead of dropping them.
        while (OPEN.consumeClick()) {
            open();
        }
        while (HOLO_FIX.consumeClick()) {
            HologramController.fixOrMove();
        }
        while (HOLO_ROTATE.consumeClick()) {
            HologramController.rotate();
        }
        while (HOLO_STOP.consumeClick()) {
            HologramController.stop();
        }
        while (HOLO_LAYERS.consumeClick()) {
            HologramController.toggleLayers();
        }
        developmentTick.run();
    }

    // Picks an optional development check class by system property and calls its static tick() each client tick.
    private static Runnable developmentHarness() {
        // The first property set to true in this order wins; with both nextstep.journey and
        // nextstep.hologram set, only JourneyCheck runs.
        String type = Boolean.getBoolean("nextstep.simple") ? "SimplifiedGuideCheck"
                : Boolean.getBoolean("nextstep.journey") ? "JourneyCheck"
                : Boolean.getBoolean("nextstep.hologram") ? "HologramCheck"
                : Boolean.getBoolean("nextstep.inspection") ? "InspectionCheck"
                : Boolean.getBoolean("nextstep.integration") ? "IntegrationCheck"
                : Boolean.getBoolean("nextstep.smoke") ? "SmokeCheck" : "";
        // When none of the properties is set, the tick is a no-op.
        if (type.isEmpty()) {
            return () -> {};
        }
        try {
            // getMethod finds a public no-argument tick, and invoke(null) requires it to be
            // static. If the class or method is not found the harness falls back to a no-op, but a
            // failure during a later call is rethrown unchecked from the client tick.
            Method method = Class.forName("dev.nextstep." + type).getMethod("tick");
            return () -> {
                try {
                    method.invoke(null);
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Development check failed", exception);
                }
            };
        } catch (ReflectiveOperationException exception) {
            return () -> {};
        }
    }

    /**
     * Registers a bare /nextstep client command; returning 1 reports one success.
     */
    private void commands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("nextstep").executes(context -> {
            // Opening is queued on the client thread with execute rather than done inside the
            // command callback.
            Minecraft.getInstance().execute(NextStep::open);
            return 1;
        }));
    }

    /**
     * Does nothing without both a player and a level, for example on the title screen. The
     * controller refreshes before the screen is built, so the screen starts from current state.
     */
    public static void open() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return;
        }
        GuideController.INSTANCE.refresh();
        mc.setScreen(new GuideScreen());
    }

    private void registerHud(RegisterGuiLayersEvent event) {
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("nextstep", "hologram"),
                (graphics, delta) -> HologramController.renderHud(graphics));
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("nextstep", "pinned"),
                (graphics, delta) -> {
            Minecraft mc = Minecraft.getInstance();
            GuideController controller = GuideController.INSTANCE;
            // The pinned panel is hidden with no player, with the GUI hidden, while any screen is
            // open, or while a hologram is active.
            if (mc.player == null || mc.options.hideGui || mc.screen != null || HologramController.active())
                return;
            GuideResult result = controller.result(controller.trackedLesson());
            if (result == null)
                return;
            // Width is 212 pixels at most and shrinks on narrow screens: a 180-pixel-wide GUI
            // gives 164. The translucent panel spans from y 7 to y 49.
            int width = Math.min(212, graphics.guiWidth() - 16);
            graphics.fill(7, 7, 7 + width, 49, 0xA0181818);
            var action = controller.actionProgress(result.step().id());
            ResourceLocation icon = ResourceLocation.tryParse(controller.book().icon(result.step().id()));
            // Uses the step's icon string when it parses and names a registered item. Otherwise it
            // uses redstone for the step "power_ready" and a book for any other step.
            ItemStack stack = icon != null && BuiltInRegistries.ITEM.containsKey(icon)
                    ? new ItemStack(BuiltInRegistries.ITEM.get(icon))
                    : new ItemStack(result.step().id().equals("power_ready") ? Items.REDSTONE : Items.BOOK);
            graphics.renderItem(stack, 13, 13);
            // With action progress, the title is the translated camp-action frame; otherwise it is
            // the step title in the language chosen by the Korean flag. Text is cut to width minus
            // 35 so it stays right of the icon.
            String name = action.isPresent()
                    ? Component.translatable("nextstep.book.camp_action." + action.get().frame()).getString()
                    : controller.book().text(result.step().id(), "title", controller.korean());
            graphics.drawString(mc.font, mc.font.plainSubstrByWidth(name, width - 35), 34, 12, 0xFFFFFF, false);
            // Shows the observed/required count when the action needs a positive amount. Otherwise
            // a manual step without a measurable action gets the self-check hint, and any other
            // step gets the observe hint.
            Component state = action.isPresent() && action.get().required() > 0
                    ? Component.translatable("nextstep.book.observed", action.get().current(), action.get().required())
                    : Component.translatable(result.step().manual()
                    && (action.isEmpty() || !action.get().measurable())
                    ? "nextstep.book.self_check_hint" : "nextstep.book.observe_hint");
            graphics.drawString(mc.font,
                    mc.font.plainSubstrByWidth(state.getString(), width - 35), 34, 25, 0xCCCCCC, false);
            // Uses the current binding's text, so a rebound key shows correctly.
            graphics.drawString(mc.font, Component.translatable("nextstep.hud.key", OPEN.getTranslatedKeyMessage()),
                    13, 38, 0xBBBBBB, false);
        });
    }
}
