/*
 * Starts a placement hologram from the guide, rotates it with keys, fixes it and places blocks,
 * then reads the printed box lines, each a corner pair with an optional rgba colour.
 */
package dev.nextstep.client.hologram;

import static dev.nextstep.Game.play;
import static dev.nextstep.Game.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 11: the hologram follows the aim and turns until fixed and draws one box per cell in its status colour. */
class HologramJobTest {
    @TempDir
    Path dir;

    @Test
    void fixedHologramMarksMatchedAndWrongCells() {
        String[] p = play(dir, "", "tick", "press Later", "command nextstep", "press Place", "aim 3 63 3", "tick", "key holo_rotate",
                "tick", "print", "key holo_rotate", "key holo_rotate", "key holo_rotate", "tick", "print", "key holo_fix", "tick", "aim 2 63 2", "place 2 64 2 minecraft:crafting_table", "place 3 64 2 minecraft:stone",
                "tick 5", "print", "key holo_stop", "tick", "print").split("> print");
        shows(p[1], "box 2.00 64.00 4.00 .. 3.00 65.00 5.00");
        // After four rotations one cell spans 3 to 4 on x, and the blue outline runs from 1.96 to
        // 3.04, 0.04 past a whole block on each side.
        shows(p[2], "Preview: fix it once it fits", "box 3.00 64.00 2.00 .. 4.00 65.00 3.00", "box 1.96 63.96 1.96 .. 3.04 65.04 3.04 rgba 0.31 0.66 1.00 1.00");
        // Once fixed, the table at 2,64,2 matches and is drawn in translucent green, the stone at
        // 3,64,2 is wrong and gets a red outline, and five boxes appear in all.
        shows(p[3], "1 / 5", "Wrong block: Furnace, front facing south", "At 3, 64, 2",
                "box 2.00 64.00 2.00 .. 3.00 65.00 3.00 rgba 0.36 0.85 0.36 0.55",
                "box 2.96 63.96 1.96 .. 4.04 65.04 3.04 rgba 1.00 0.31 0.25 1.00", "rgba 0.31 0.66 1.00 0.55");
        assertEquals(5, p[3].split(" box ").length - 1, p[3]);
        // holo_stop removes every box.
        assertFalse(p[4].contains(" box "), p[4]);
    }
}
