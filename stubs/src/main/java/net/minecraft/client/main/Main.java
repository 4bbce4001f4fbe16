// Stand-in for Minecraft's game start, driven by typed commands (Minecraft is not served by any registry).
package net.minecraft.client.main;

import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

public final class Main {
    /** Typed command words of the loaded stand-in mods: word -> handler of the split line. */
    public static final Map<String, Function<String[], String>> COMMANDS = new LinkedHashMap<>();
    private static final CommandDispatcher<CommandSourceStack> CLIENT_COMMANDS = new CommandDispatcher<>();
    private static Dist dist;
    private static MinecraftServer server;
    private static ServerPlayer player;
    private static int inspections;

    public static MinecraftServer server() { return server; }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        // The event bus logs through log4j-api; without an implementation, log plainly to the console.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        // Only --mods, --dir, --lang and the flag --server are known, and any other argument
        // throws, whereas the game's option parser lets unrecognised options pass.
        Map<String, String> options = new LinkedHashMap<>(Map.of("--mods", "", "--dir", "run", "--lang", "en_us"));
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--server")) options.put("--server", "");
            else if (options.containsKey(args[i]) && i + 1 < args.length) options.put(args[i], args[++i]);
            else throw new IllegalArgumentException("Unknown option " + args[i]);
        }
        // One process plays either side here: --server gives the dedicated-server side, which the
        // game starts from its separate server Main.
        dist = options.containsKey("--server") ? Dist.DEDICATED_SERVER : Dist.CLIENT;
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.options.languageCode = options.get("--lang");
        Path dir = Path.of(options.get("--dir")).toAbsolutePath().normalize();
        FMLPaths.loadAbsolutePaths(dir);
        List<IEventBus> buses = loadMods(options.get("--mods"));
        buses.forEach(bus -> bus.post(new RegisterPayloadHandlersEvent()));
        if (dist == Dist.CLIENT) {
            buses.forEach(bus -> bus.post(new RegisterKeyMappingsEvent(minecraft.options)));
            buses.forEach(bus -> bus.post(new RegisterGuiLayersEvent(minecraft.layers)));
            System.out.println("key mappings: " + minecraft.options.keyMappings.stream()
                    .map(mapping -> mapping.getName() + " (" + mapping.getTranslatedKeyMessage().getString() + ")").toList());
            System.out.println("HUD layers: " + minecraft.layers.keySet());
        }
        server = new MinecraftServer(Files.createDirectories(dir.resolve("saves/world")));
        player = new ServerPlayer(server.overworld(), UUID.nameUUIDFromBytes(("OfflinePlayer:Dev").getBytes(StandardCharsets.UTF_8)));
        if (dist == Dist.CLIENT) {
            ClientLevel level = new ClientLevel(server.overworld());
            LocalPlayer local = new LocalPlayer(level, player);
            minecraft.join(server, new ClientPacketListener(local), level, local);
            NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(CLIENT_COMMANDS));
            System.out.println("client commands: " + CLIENT_COMMANDS.names());
        }
        System.out.println("joined world " + server.getWorldPath(LevelResource.ROOT).normalize() + " as Dev at 0 64 0 ("
                + dist + "); config " + FMLPaths.CONFIGDIR.get());
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                System.out.println(run(line.split(" +"), line));
            } catch (RuntimeException failure) {
                System.out.println("error: " + failure);
                failure.printStackTrace();
            }
            minecraft.runTasks();
        }
        minecraft.leave();
        server.stopServer();
        System.out.println("logged out, server stopped");
    }

    private static List<IEventBus> loadMods(String ids) throws ReflectiveOperationException {
        for (String id : ids.split(",")) {
            if (id.isBlank()) continue;
            String root = switch (id) {
                case "ae2" -> "appeng";
                case "ftbquests" -> "dev.ftb.mods.ftbquests";
                case "mekanism" -> "mekanism";
                case "sophisticatedbackpacks" -> "net.p3pp3rf1y.sophisticatedbackpacks";
                case "modern_industrialization" -> "aztech.modern_industrialization";
                default -> throw new IllegalArgumentException("No stand-in mod " + id);
            };
            Class.forName(root + ".StandIn").getMethod("load").invoke(null);
            ModList.get().add(id);
            System.out.println("loaded stand-in mod " + id);
        }
        List<IEventBus> buses = new ArrayList<>();
        for (Class<?> type : modClasses()) {
            Mod mod = type.getAnnotation(Mod.class);
            if (!List.of(mod.dist()).contains(dist)) continue;
            IEventBus bus = BusBuilder.builder().build();
            type.getConstructor(IEventBus.class).newInstance(bus);
            ModList.get().add(mod.value());
            buses.add(bus);
            System.out.println("constructed " + type.getName() + " (" + mod.value() + ") for " + dist);
        }
        return buses;
    }

    // Classes annotated with @Mod in the classpath's directories and in jars holding a mods.toml.
    private static Set<Class<?>> modClasses() throws ClassNotFoundException {
        Set<Path> roots = new LinkedHashSet<>(resourcePaths(""));
        resourcePaths("META-INF/neoforge.mods.toml").forEach(file -> roots.add(file.getParent().getParent()));
        Set<Class<?>> found = new LinkedHashSet<>();
        for (Path root : roots) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                    if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("Lnet/neoforged/fml/common/Mod;")) continue;
                    String name = root.relativize(file).toString().replace(root.getFileSystem().getSeparator(), ".");
                    Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, Thread.currentThread().getContextClassLoader());
                    if (type.isAnnotationPresent(Mod.class)) found.add(type);
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return found;
    }

    /** Every classpath location of the named resource, in a folder or a jar. */
    public static List<Path> resourcePaths(String name) {
        List<Path> paths = new ArrayList<>();
        try {
            for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources(name))) {
                URI uri = url.toURI();
                if (uri.getScheme().equals("jar")) {
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException open) {
                        // Opened by an earlier lookup.
                    }
                }
                paths.add(Path.of(uri));
            }
        } catch (IOException | URISyntaxException exception) {
            throw new IllegalStateException("Could not list " + name, exception);
        }
        return paths;
    }

    private static String run(String[] words, String line) {
        Minecraft minecraft = Minecraft.getInstance();
        Inventory inventory = player.getInventory();
        ServerLevel level = server.overworld();
        return switch (words[0]) {
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "give" -> {
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getOrThrow(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 1);
                int count = stack.getCount();
                inventory.add(stack);
                yield "gave " + (count - stack.getCount()) + " " + words[1] + (stack.isEmpty() ? "" : ", inventory full");
            }
            case "clear" -> {
                inventory.clearContent();
                yield "inventory cleared";
            }
            case "place" -> {
                BlockPos pos = pos(words, 1);
                Block block = BuiltInRegistries.BLOCK.getOrThrow(words[4]);
                BlockState state = block.defaultBlockState();
                for (int i = 5; i < words.length; i++) state = with(state, words[i].split("=", 2));
                level.setBlock(pos, state, 3);
                block.setPlacedBy(level, pos, state, player, new ItemStack(block.asItem()));
                yield "placed " + state + " at " + text(pos)
                        + (level.getBlockEntity(pos) != null ? " with " + level.getBlockEntity(pos).getClass().getSimpleName() : "");
            }
            case "break" -> {
                BlockPos pos = pos(words, 1);
                level.setBlock(pos, BuiltInRegistries.BLOCK.getOrThrow("air").defaultBlockState(), 3);
                yield "air at " + text(pos);
            }
            case "tp" -> {
                player.setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                yield "player at " + words[1] + " " + words[2] + " " + words[3];
            }
            case "aim" -> {
                player.lookAt(pos(words, 1).getCenter());
                yield player.pick(Minecraft.REACH, 0, false) instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                        ? "aiming at " + text(hit.getBlockPos()) + " face " + hit.getDirection() + " ("
                                + BuiltInRegistries.BLOCK.getKey(level.getBlockState(hit.getBlockPos()).getBlock()) + ")"
                        : "aiming at nothing within reach";
            }
            case "open" -> {
                AbstractContainerMenu menu = player.openMenu(pos(words, 1));
                if (menu == null) yield "no menu at " + words[1] + " " + words[2] + " " + words[3];
                if (minecraft.player != null) minecraft.player.containerMenu = menu;
                yield "opened " + menu.getClass().getSimpleName() + " #" + menu.containerId + " with " + menu.slots.size() + " slots";
            }
            case "close" -> {
                if (player.containerMenu == player.inventoryMenu) yield "no menu open";
                player.closeContainer();
                if (minecraft.player != null) minecraft.player.containerMenu = minecraft.player.inventoryMenu;
                yield "menu closed";
            }
            case "inspect" -> inspect(words[1], words.length > 2 ? words[2] : "auto");
            case "key" -> key(words[1]);
            case "command" -> "command returned " + CLIENT_COMMANDS.execute(line.substring(8).strip(), new CommandSourceStack());
            case "click" -> {
                // The coordinates are GUI units used as given, not window pixels that the game's
                // mouse handler divides by the GUI scale.
                minecraft.mouseX = Integer.parseInt(words[1]);
                minecraft.mouseY = Integer.parseInt(words[2]);
                yield click(minecraft.mouseX, minecraft.mouseY);
            }
            case "press" -> {
                String label = line.substring(6).strip();
                Button button = minecraft.screen == null ? null : minecraft.screen.children().stream()
                        .filter(child -> child.active && child.getMessage().getString().equals(label)).findFirst().orElse(null);
                if (button == null) yield "no active button \"" + label + "\"";
                minecraft.mouseX = button.getX() + button.getWidth() / 2;
                minecraft.mouseY = button.getY() + button.getHeight() / 2;
                yield click(minecraft.mouseX, minecraft.mouseY);
            }
            case "scroll" -> {
                minecraft.mouseX = Integer.parseInt(words[1]);
                minecraft.mouseY = Integer.parseInt(words[2]);
                yield minecraft.screen != null && minecraft.screen.mouseScrolled(minecraft.mouseX, minecraft.mouseY, 0, Double.parseDouble(words[3]))
                        ? "scrolled " + words[3] : "nothing scrolled";
            }
            case "lang" -> {
                minecraft.options.languageCode = words[1];
                if (minecraft.screen != null) minecraft.setScreen(minecraft.screen);
                yield "language " + words[1];
            }
            case "fill" -> {
                if (words.length == 6 && level.getBlockEntity(pos(words, 1)) instanceof Container container) {
                    // fill X Y Z ITEM N: a placed container block gets the items in its empty slots.
                    Item item = BuiltInRegistries.ITEM.getOrThrow(words[4]);
                    int left = Integer.parseInt(words[5]);
                    for (int slot = 0; slot < container.getContainerSize() && left > 0; slot++) {
                        if (!container.getItem(slot).isEmpty()) continue;
                        int count = Math.min(left, item.getMaxStackSize());
                        container.setItem(slot, new ItemStack(item, count));
                        left -= count;
                    }
                    yield "filled the container at " + text(pos(words, 1)) + (left > 0 ? ", " + left + " did not fit" : "");
                }
                ItemStack box = inventory.getItem(Integer.parseInt(words[1]));
                // Backpacks and other container items belong to their stand-in mods.
                if (!BuiltInRegistries.ITEM.getKey(box.getItem()).getPath().endsWith("shulker_box")) yield COMMANDS.get("fill").apply(words);
                List<ItemStack> items = new ArrayList<>();
                ItemContainerContents contents = box.get(DataComponents.CONTAINER);
                if (contents != null) contents.nonEmptyItems().forEach(items::add);
                Item item = BuiltInRegistries.ITEM.getOrThrow(words[2]);
                for (int left = Integer.parseInt(words[3]); left > 0 && items.size() < 27; left -= item.getMaxStackSize()) {
                    items.add(new ItemStack(item, Math.min(left, item.getMaxStackSize())));
                }
                box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
                yield "filled the shulker box in slot " + words[1] + ": " + items.size() + " of 27 slots used";
            }
            case "print" -> print(minecraft.render());
            case "shot" -> shot(minecraft.render(), Path.of(words[1]));
            default -> {
                Function<String[], String> handler = COMMANDS.get(words[0]);
                if (handler == null) throw new IllegalArgumentException("Unknown command " + words[0]);
                yield handler.apply(words);
            }
        };
    }

    /** Server ticks (skipped while a pause screen is open), each followed by the client tick. */
    private static String tick(int count) {
        Minecraft minecraft = Minecraft.getInstance();
        List<String> received = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // A game tick lasts 50 ms of real time (20 ticks a second), as the client's timers expect.
            LockSupport.parkNanos(50_000_000L);
            if (!minecraft.isPaused()) server.tickServer();
            if (dist == Dist.CLIENT) minecraft.tick();
            else PacketDistributor.deliverToClient(player, (payload, context) -> received.add("received " + payload));
        }
        received.add(0, "ticked " + count + ", game time " + server.overworld().getGameTime()
                + (minecraft.isPaused() ? " (paused by " + minecraft.screen.getClass().getSimpleName() + ")" : ""));
        return String.join("\n", received);
    }

    /**
     * Dedicated server only: the headless player's client, which knows the payload types but not
     * the mod, sends an inspection request in the mod's wire format; the reply arrives at a tick.
     */
    private static String inspect(String step, String scope) {
        if (dist != Dist.DEDICATED_SERVER) throw new IllegalStateException("inspect is for --server; the client mod asks by itself");
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        buffer.writeVarInt(++inspections).writeUtf(step, 64).writeUtf(scope, 16);
        PayloadRegistrar.Registration<?> request = PayloadRegistrar.registration(ResourceLocation.fromNamespaceAndPath("nextstep", "inspect"));
        if (request == null) throw new IllegalStateException("The server registered no nextstep:inspect payload");
        PacketDistributor.sendToServer(request.codec().decode(buffer));
        return "sent inspection request #" + inspections + " for " + step + " (" + scope + "); the reply arrives with the next tick";
    }

    /** Escape, or the key of the named mapping with its modifier: the open screen takes it, else the mapping. */
    private static String key(String name) {
        Minecraft minecraft = Minecraft.getInstance();
        if (name.equals("esc")) {
            if (minecraft.screen == null) return "no screen to close";
            String closed = minecraft.screen.getClass().getSimpleName();
            minecraft.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
            return "esc on " + closed;
        }
        KeyMapping mapping = minecraft.options.keyMappings.stream().filter(candidate -> candidate.getName().endsWith("." + name))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("No key mapping " + name));
        String keys = mapping.getTranslatedKeyMessage().getString();
        if (minecraft.screen != null) {
            return keys + " went to " + minecraft.screen.getClass().getSimpleName()
                    + (minecraft.screen.keyPressed(mapping.key(), 0, GLFW.GLFW_MOD_CONTROL) ? ", which used it" : ", which ignored it");
        }
        return mapping.press() ? keys + " pressed: " + mapping.getName() + " clicks at the next tick" : keys + " ignored";
    }

    private static String click(int x, int y) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) return "no screen to click";
        Button target = screen.children().stream().filter(button -> button.isMouseOver(x, y)).findFirst().orElse(null);
        boolean taken = screen.mouseClicked(x, y, 0);
        return taken ? "clicked \"" + target.getMessage().getString() + "\"" : "nothing clicked at " + x + " " + y;
    }

    public static BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    public static String text(BlockPos pos) { return pos.getX() + " " + pos.getY() + " " + pos.getZ(); }

    private static <T extends Comparable<T>> BlockState with(BlockState state, String[] pair) {
        @SuppressWarnings("unchecked")
        Property<T> property = (Property<T>) state.getBlock().getStateDefinition().getProperty(pair[0]);
        if (property == null) throw new IllegalArgumentException(state + " has no property " + pair[0]);
        return state.setValue(property, property.getValue(pair[1])
                .orElseThrow(() -> new IllegalArgumentException("Bad value " + pair[1] + " for " + pair[0])));
    }

    private static String print(GuiGraphics frame) {
        Minecraft minecraft = Minecraft.getInstance();
        StringBuilder out = new StringBuilder();
        if (minecraft.screen == null) out.append("screen: none (HUD)\n");
        else {
            out.append("screen: ").append(minecraft.screen.getClass().getSimpleName())
                    .append(" \"").append(minecraft.screen.getTitle().getString()).append("\"\n");
            for (Button button : minecraft.screen.children()) {
                out.append("  button \"").append(button.getMessage().getString()).append("\" at ")
                        .append(button.getX()).append(',').append(button.getY()).append(' ')
                        .append(button.getWidth()).append('x').append(button.getHeight())
                        .append(button.active ? " active" : " inactive").append('\n');
            }
        }
        frame.texts.forEach(text -> out.append("  text ").append(text).append('\n'));
        frame.items.forEach(item -> out.append("  item ").append(item).append('\n'));
        if (frame.tooltip != null) out.append("  tooltip ").append(frame.tooltip.replace("\n", " | ")).append('\n');
        for (double[] box : minecraft.renderBuffers().bufferSource().drawn) {
            out.append(String.format(Locale.ROOT, "  box %.2f %.2f %.2f .. %.2f %.2f %.2f rgba %.2f %.2f %.2f %.2f%n",
                    box[0], box[1], box[2], box[3], box[4], box[5], box[6], box[7], box[8], box[9]));
        }
        return out.toString().stripTrailing();
    }

    private static String shot(GuiGraphics frame, Path file) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            ImageIO.write(frame.image(), "png", file.toFile());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return "wrote " + file + " (" + frame.image().getWidth() + "x" + frame.image().getHeight() + ")";
    }
}
