// Stand-in for Minecraft's client (Minecraft is not served by any registry).
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The client: its world view, screen, HUD layers and task queue. */
public class Minecraft {
    private static Minecraft instance;
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    public static final double REACH = 4.5;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Map<ResourceLocation, LayeredDraw.Layer> layers = new LinkedHashMap<>();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public HitResult hitResult;
    public int mouseX;
    public int mouseY;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final RenderBuffers renderBuffers = new RenderBuffers(new MultiBufferSource.BufferSource());
    private MinecraftServer server;
    private ClientPacketListener connection;
    private Camera camera;

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Opens a screen, laid out at the GUI size; null returns to the game. */
    public void setScreen(Screen next) {
        screen = next;
        if (next != null) next.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /** Queues a task for the game thread; the queue runs after each input and at each tick. */
    public void execute(Runnable task) { tasks.add(task); }
    public void runTasks() { for (Runnable task; (task = tasks.poll()) != null; ) task.run(); }

    /** A single-player game pauses while a pause screen is open. */
    public boolean isPaused() { return server != null && screen != null && screen.isPauseScreen(); }
    public ClientPacketListener getConnection() { return connection; }
    public MinecraftServer getSingleplayerServer() { return server; }

    /** None: the stand-in game is single-player. */
    public ServerData getCurrentServer() { return null; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public Camera camera() { return camera; }

    public void join(MinecraftServer server, ClientPacketListener connection, ClientLevel level, LocalPlayer player) {
        this.server = server;
        this.connection = connection;
        this.level = level;
        this.player = player;
    }

    public void leave() {
        join(null, null, null, null);
        hitResult = null;
        setScreen(null);
    }

    /** One client tick: tasks, arrived payloads, the tick event, then the open screen's tick. */
    public void tick() {
        runTasks();
        if (connection != null) connection.tick();
        if (player != null) {
            if (!isPaused()) player.tickCount++;
            hitResult = player.pick(REACH, 0, false);
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        if (screen != null) screen.tick();
    }

    /** Renders one frame: the level's render stages, then the open screen or else the HUD layers. */
    public GuiGraphics render() {
        GuiGraphics graphics = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
        renderBuffers.bufferSource().drawn.clear();
        if (player != null && level != null) {
            hitResult = player.pick(REACH, 0, false);
            camera = new Camera(player.getEyePosition(), player.getLookAngle());
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, camera, new PoseStack()));
            renderBuffers.bufferSource().endBatch();
            renderLevel(graphics);
        }
        if (screen != null) screen.renderWithTooltip(graphics, mouseX, mouseY, 0);
        else layers.values().forEach(layer -> layer.render(graphics, 0));
        return graphics;
    }

    // Sky over flat ground split at the horizon, and the drawn boxes' edges, seen from the camera.
    private void renderLevel(GuiGraphics graphics) {
        Vec3 eye = camera.getPosition();
        Vec3 look = camera.getLookVector();
        double[] horizon = project(new Vec3(eye.x + look.x * 1e4, eye.y, eye.z + look.z * 1e4));
        int split = horizon == null ? GUI_HEIGHT / 2 : (int) Math.clamp(horizon[1], 0, GUI_HEIGHT);
        graphics.fill(0, 0, GUI_WIDTH, split, 0xFF88AAEE);
        graphics.fill(0, split, GUI_WIDTH, GUI_HEIGHT, 0xFF5C8A3A);
        for (double[] box : renderBuffers.bufferSource().drawn) {
            int color = (int) (box[9] * 255) << 24 | (int) (box[6] * 255) << 16 | (int) (box[7] * 255) << 8 | (int) (box[8] * 255);
            for (int corner = 0; corner < 8; corner++) {
                for (int axis = 1; axis < 8; axis <<= 1) {
                    if ((corner & axis) != 0) continue;
                    double[] from = project(corner(box, corner));
                    double[] to = project(corner(box, corner | axis));
                    if (from != null && to != null) graphics.line(from[0], from[1], to[0], to[1], color);
                }
            }
        }
    }

    private static Vec3 corner(double[] box, int corner) {
        return new Vec3(box[(corner & 1) * 3], box[1 + (corner >> 1 & 1) * 3], box[2 + (corner >> 2 & 1) * 3]);
    }

    // GUI coordinates of a world point in a 70 degree vertical view, or null behind the camera.
    private double[] project(Vec3 point) {
        Vec3 f = camera.getLookVector();
        Vec3 d = point.subtract(camera.getPosition());
        double level = Math.max(1e-6, Math.hypot(f.x, f.z));
        double rx = -f.z / level;
        double rz = f.x / level;
        double depth = d.x * f.x + d.y * f.y + d.z * f.z;
        if (depth < 0.05) return null;
        double focal = GUI_HEIGHT / 2.0 / Math.tan(Math.toRadians(35));
        double up = d.x * -rz * f.y + d.y * (rz * f.x - rx * f.z) + d.z * rx * f.y;
        return new double[] {GUI_WIDTH / 2.0 + (d.x * rx + d.z * rz) / depth * focal, GUI_HEIGHT / 2.0 - up / depth * focal};
    }
}
