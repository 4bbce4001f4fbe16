/*
 * Fills a chest with 7 cobblestone, gives the player 5 oak logs, aims at a lit furnace and opens
 * the chest, then reads the guide's Inspect panel in its Stock and Machines views.
 */
package dev.nextstep.client;

import static dev.nextstep.Game.play;
import static dev.nextstep.Game.shows;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 10, vanilla: inspecting with a chest open and a lit furnace under the crosshair, and its scope button. */
class InspectJobTest {
    @TempDir
    Path dir;

    @Test
    void countsTheOpenContainerAndReadsTheAimedFurnace() {
        String[] p = play(dir, "", "tick", "press Later", "give minecraft:oak_log 5", "place 2 64 0 minecraft:chest", "fill 2 64 0 minecraft:cobblestone 7",
                "place 0 64 2 minecraft:furnace lit=true", "aim 0 64 2", "open 2 64 0", "command nextstep", "press Details",
                "press Inspect", "press Stock", "tick 20", "print", "press Scope: Automatic", "tick 20", "print", "press Machines", "print")
                .split("> print");
        // With the chest open, Automatic scope counts 7 + 5 = 12 items of 2 kinds; Carried items
        // leaves 1 kind and 5 items.
        shows(p[1], "button \"Scope: Automatic\"", "Counting: Open container", "2 kinds, 12 items", "Cobblestone", "× 7", "Oak Log", "× 5");
        shows(p[2], "button \"Scope: Carried items\"", "Counting: Carried items", "1 kinds, 5 items");
        shows(p[3], "Block you are looking at", "Furnace", "Burning");
    }
}
