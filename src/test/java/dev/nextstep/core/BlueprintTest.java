package dev.nextstep.core;

import static org.junit.jupiter.api.Assertions.*;

import dev.nextstep.core.Blueprint.Cell;
import dev.nextstep.core.Blueprint.Offset;

import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/** Blueprint and cell validation, rotation of offsets, faces and captions, and the bundled catalog. */
class BlueprintTest {
    private static Cell cell(int x, int y, int z, String kind, String face) {
        return new Cell(x, y, z, "minecraft:stone", "minecraft:stone", kind, face, Map.of(), List.of(), "k", "e");
    }

    private static void invalid(Cell... cells) {
        assertThrows(IllegalArgumentException.class, () -> new Blueprint("b", List.of(), "", "", "", "", List.of(cells)));
    }

    @Test
    void validatesCellsBoundsAndSlots() {
        assertThrows(IllegalArgumentException.class, () -> cell(0, 0, 0, "slab", ""));
        assertThrows(IllegalArgumentException.class, () -> cell(0, 0, 0, "part", "sideways"));
        assertThrows(IllegalArgumentException.class,
                () -> new Cell(0, 0, 0, "", "minecraft:stone", "block", "", Map.of(), List.of(), "k", "e"));
        assertThrows(IllegalArgumentException.class,
                () -> new Cell(0, 0, 0, "a:b", "a:b", "block", "", Map.of(), List.of("Bad"), "k", "e"));
        assertThrows(IllegalArgumentException.class,
                () -> new Cell(0, 0, 0, "a:b", "a:b", "block", "", Map.of(), List.of(), "k", " "));
        invalid();
        invalid(IntStream.range(0, 2049).mapToObj(i -> cell(i % 100 - 50, i / 100, 0, "block", "")).toArray(Cell[]::new));
        invalid(cell(65, 0, 0, "block", ""));
        invalid(cell(0, -1, 0, "block", ""));
        invalid(cell(0, 65, 0, "block", ""));
        invalid(cell(0, 0, -65, "block", ""));
        invalid(cell(1, 2, 3, "block", ""), cell(1, 2, 3, "cable", ""));
        invalid(cell(1, 2, 3, "part", "up"), cell(1, 2, 3, "part", "up"));
        assertDoesNotThrow(() -> new Blueprint("b", List.of(), "", "", "", "", List.of(cell(-64, 64, 64, "block", "north"),
                cell(-64, 64, 64, "part", "north"), cell(-64, 64, 64, "part", "south"))));
    }

    @Test
    void rotatesOffsetsFacesAndCaptionsTheSameWay() {
        assertEquals(new Offset(1, 0, 0), Blueprint.rotate(0, 0, -1, 1));
        assertEquals(new Offset(-1, 2, -3), Blueprint.rotate(1, 2, 3, 2));
        assertEquals(new Offset(3, 2, -1), Blueprint.rotate(1, 2, 3, -1));
        assertEquals(new Offset(1, 2, 3), Blueprint.rotate(1, 2, 3, 4));
        assertEquals("east", Blueprint.rotateFace("north", 1));
        assertEquals("west", Blueprint.rotateFace("north", -1));
        assertEquals("up", Blueprint.rotateFace("up", 1));
        assertEquals("동쪽 and East, East, northern; south", Blueprint.rotateCaption("북쪽 and North, NORTH, northern; east", 1));
    }

    @Test
    void catalogLoadsBundledBlueprintsWithDefaults() {
        var catalog = new BlueprintCatalog();
        assertEquals("ae2_network", catalog.lesson("storage_link").id());
        assertNull(catalog.lesson("iron_age"));
        assertNull(catalog.get("nope"));
        var terminal = catalog.get("ae2_network").cells().get(3);
        assertEquals("ae2:cable_bus north", terminal.block() + " " + terminal.face());
        assertEquals("south", catalog.get("mi_electric_furnace").cells().getFirst().face());
    }
}
