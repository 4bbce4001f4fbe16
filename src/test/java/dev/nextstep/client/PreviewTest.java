package dev.nextstep.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nextstep.core.Status;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 14: preview, in a world without the mods, counts every named item and block as registered, saves nothing and offers no placement. */
class PreviewTest {
    @TempDir
    Path dir;

    @Test
    void previewIsASaveFreeSnapshotOfEveryStep() {
        FMLPaths.loadAbsolutePaths(dir);
        MinecraftServer server = new MinecraftServer(dir.resolve("saves/world"));
        ClientLevel level = new ClientLevel(server.overworld());
        LocalPlayer player = new LocalPlayer(level, new ServerPlayer(server.overworld(), UUID.randomUUID()));
        Minecraft.getInstance().join(server, new ClientPacketListener(player), level, player);
        GuideController controller = GuideController.INSTANCE;
        controller.tick();
        controller.preview();
        controller.confirm("tut_survival_camp");
        controller.visit("iron_age");
        assertTrue(controller.all().stream().filter(r -> !r.step().items().isEmpty() || !r.step().blocks().isEmpty())
                .noneMatch(r -> r.status() == Status.UNAVAILABLE));
        assertEquals(Status.READY, controller.result("tut_survival_camp").status());
        assertFalse(Files.exists(dir.resolve("config")));
        Minecraft.getInstance().setScreen(new GuideScreen());
        assertTrue(Minecraft.getInstance().screen.children().stream()
                .anyMatch(button -> button.getMessage().getString().equals("Place") && !button.active));
    }
}
