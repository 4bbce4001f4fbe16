package dev.nextstep;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;

/** Runs the game start (the stand-in game with the mod) as a player would: typed lines in, printed lines out. */
public final class Game {
    private Game() {
    }

    /** Starts the game in dir with the options (e.g. "--mods ae2"), types the lines, then quit; returns stdout. */
    public static String play(Path dir, String options, String... lines) {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dstdout.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main", "--dir", dir.toString()));
        command.addAll(options.isBlank() ? List.of() : List.of(options.split(" ")));
        try {
            Path out = Files.createDirectories(dir).resolve("typed.out");
            Process game = new ProcessBuilder(command).redirectOutput(out.toFile())
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            try (OutputStream input = game.getOutputStream()) {
                input.write((String.join("\n", lines) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
            }
            if (!game.waitFor(60, TimeUnit.SECONDS)) {
                game.destroyForcibly();
                throw new AssertionError("The game did not quit in 60 s:\n" + Files.readString(out));
            }
            return Files.readString(out);
        } catch (IOException | InterruptedException failure) {
            throw new IllegalStateException(failure);
        }
    }

    /** Joins a new single-player world in dir, in this process, as the game start does; returns the server's player. */
    public static ServerPlayer join(Path dir) {
        FMLPaths.loadAbsolutePaths(dir);
        MinecraftServer server = new MinecraftServer(dir.resolve("saves/world"));
        ServerPlayer player = new ServerPlayer(server.overworld(), UUID.randomUUID());
        ClientLevel level = new ClientLevel(server.overworld());
        LocalPlayer local = new LocalPlayer(level, player);
        Minecraft.getInstance().join(server, new ClientPacketListener(local), level, local);
        return player;
    }

    /** Fails, showing the output, unless it holds every part. */
    public static void shows(String out, String... parts) {
        for (String part : parts) {
            if (!out.contains(part)) throw new AssertionError("No \"" + part + "\" in:\n" + out);
        }
    }
}
