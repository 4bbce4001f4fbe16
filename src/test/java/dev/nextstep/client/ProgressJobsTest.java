/*
 * Checks that progress persists per world directory: two play calls on one directory stand for two
 * game starts, and ProgressStore is also used directly to load a damaged file. A save failure is
 * forced by putting a directory where the saved file was.
 */
package dev.nextstep.client;

import static dev.nextstep.Game.play;
import static dev.nextstep.Game.shows;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 4 and 5: the first-run welcome and automatic progress, kept per world and player across restarts. */
class ProgressJobsTest {
    @TempDir
    Path dir;

    @Test
    void welcomeOpensOnceAndStartOpensTheCampLesson() {
        shows(play(dir, "", "tick", "press Start", "print"), "screen: LessonFocusScreen", "text 51,66 Set up a survival camp");
        // A second start in the same directory no longer shows the welcome screen.
        assertFalse(play(dir, "", "tick", "print").contains("WelcomeScreen"));
    }

    @Test
    void evidenceAndCampActionsSurviveARestart() {
        play(dir, "", "tick", "press Later", "give minecraft:iron_ingot", "give minecraft:oak_log 16", "tick 10");
        // Items given in the first session still count after the restart: the HUD is past the logs
        // step and the iron lesson reads Done.
        String[] p = play(dir, "", "tick", "print", "command nextstep", "press Contents", "press Survival basics",
                "press Smelt your first iron", "print").split("> print");
        shows(p[1], "screen: none (HUD)", "Make 4 planks");
        shows(p[2], "text 51,53 Smelt your first iron", "text 51,66 Done");
    }

    @Test
    void aDamagedFileGivesAnErrorAndFreshProgress() throws IOException {
        // pin saves a file into dir, which is then overwritten with a string evidence value and
        // null actions.
        new ProgressStore(dir, "key", Set.of("iron_age")).pin("iron_age");
        try (var files = Files.list(dir)) {
            Files.writeString(files.findFirst().orElseThrow(), "{\"evidence\":{\"iron_age\":\"x\"},\"actions\":null}");
        }
        ProgressStore damaged = new ProgressStore(dir, "key", Set.of("iron_age"));
        // Loading it sets the error flag and starts with empty evidence instead of throwing.
        assertTrue(damaged.error());
        assertTrue(damaged.evidence().isEmpty());
    }

    @Test
    void aFailedSaveShowsInTheFooter() throws IOException {
        play(dir, "", "tick", "press Later", "give minecraft:iron_ingot", "tick 10");
        Path file;
        try (var files = Files.list(dir.resolve("config/nextstep/atm10-8.2"))) {
            file = files.findFirst().orElseThrow();
        }
        // A directory in place of the save file makes the next write fail, and the footer reports
        // it.
        Files.delete(file);
        Files.createDirectory(file);
        shows(play(dir, "", "tick", "press Later", "command nextstep", "print"), "Progress could not be saved");
    }
}
