/*
 * Drives the guide controller directly rather than through play: it joins a world, ticks, switches
 * to preview, confirms one lesson and visits another, then checks statuses, the disk and the guide
 * screen.
 */
package dev.nextstep.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nextstep.Game;
import dev.nextstep.core.Status;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 14: preview, in a world without the mods, counts every named item and block as registered, saves nothing and offers no placement. */
class PreviewTest {
    @TempDir
    Path dir;

    @Test
    void previewIsASaveFreeSnapshotOfEveryStep() {
        Game.join(dir);
        GuideController controller = GuideController.INSTANCE;
        controller.tick();
        controller.preview();
        controller.confirm("tut_survival_camp");
        controller.visit("iron_age");
        // Every step that names an item or block counts as registered, so none may be UNAVAILABLE.
        assertTrue(controller.all().stream().filter(r -> !r.step().items().isEmpty() || !r.step().blocks().isEmpty())
                .noneMatch(r -> r.status() == Status.UNAVAILABLE));
        // Confirming in preview leaves the camp lesson READY, and no config folder is written.
        assertEquals(Status.READY, controller.result("tut_survival_camp").status());
        assertFalse(Files.exists(dir.resolve("config")));
        Minecraft.getInstance().setScreen(new GuideScreen());
        // The guide screen still offers a Place button, but it is inactive.
        assertTrue(Minecraft.getInstance().screen.children().stream()
                .anyMatch(button -> button.getMessage().getString().equals("Place") && !button.active));
    }
}
