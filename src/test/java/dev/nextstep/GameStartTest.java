/*
 * Launches the game in a separate process through Game.play, types commands on its standard input
 * and checks the printed lines, once for the client dist and once for the dedicated server. One
 * check also runs in this process, before any world is joined. Each run uses its own temporary
 * directory.
 */
package dev.nextstep;

import static dev.nextstep.Game.play;
import static dev.nextstep.Game.shows;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1-3: the game start loads the mod for each dist, and the guide opens only in a world. */
class GameStartTest {
    /**
     * JUnit gives each test a new directory, so a run never sees saves or output left by another
     * test.
     */
    @TempDir
    Path dir;

    @Test
    void loadsOnTheClient() {
        shows(play(dir, "", "tick"), "constructed dev.nextstep.NextStep (nextstep) for CLIENT",
                "key mappings: [key.nextstep.open (Ctrl + N), key.nextstep.holo_fix (Ctrl + G), key.nextstep.holo_rotate (Ctrl + R),"
                        + " key.nextstep.holo_stop (Ctrl + H), key.nextstep.holo_layers (Ctrl + L)]",
                "HUD layers: [nextstep:hologram, nextstep:pinned]", "client commands: [nextstep]", "paused by WelcomeScreen");
    }

    @Test
    void answersAnInspectionOnADedicatedServer() {
        // "--server" starts the dedicated server; the player is given five oak logs, then an
        // inspection of tut_survival_camp with the "carried" scope must list those five logs.
        String out = play(dir, "--server", "give minecraft:oak_log 5", "inspect tut_survival_camp carried", "tick");
        shows(out, "constructed dev.nextstep.NextStepServer (nextstep) for DEDICATED_SERVER",
                "received Response[json={\"sequence\":1,\"stepId\":\"tut_survival_camp\"", "\"scope\":\"carried\"",
                "\"stocks\":[{\"item\":\"minecraft:oak_log\",\"count\":5}]");
        // The trailing space keeps NextStepServer from matching, so this fails only if the client
        // class was constructed.
        assertFalse(out.contains("dev.nextstep.NextStep "), out);
    }

    @Test
    void opensTheGuideOnTheTrackedLessonOnlyInAWorld() {
        // Opening the guide in this process with no world joined must leave no screen.
        NextStep.open();
        assertNull(Minecraft.getInstance().screen);
        shows(play(dir, "", "tick", "press Later", "key open", "tick", "print"), "screen: GuideScreen",
                "item 27,53 minecraft:crafting_table", "text 51,53 Gather 16 logs", "text 51,66 Set up a survival camp",
                "1/12", "Observed 0 / 16");
    }
}
