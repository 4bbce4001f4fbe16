/*
 * Describes a build as validated cells at offsets from an anchor, with a bilingual title, note and
 * per-cell captions. The constructors enforce id format, bounds and one occupant per slot. The
 * static rotate helpers turn offsets, horizontal faces and caption direction words by the same
 * quarter turns, so a rotated build stays consistent.
 */
package dev.nextstep.core;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public record Blueprint(String id, List<String> lessons, String titleKo, String titleEn,
                        String noteKo, String noteEn, List<Blueprint.Cell> cells) {
    public record Cell(int x, int y, int z, String block, String item,
                       String kind, String face, Map<String, String> properties,
                       List<String> alternatives, String labelKo, String labelEn) {
        public Cell {
            properties = Map.copyOf(properties);
            alternatives = List.copyOf(alternatives);
            // air cells still need valid block and item ids, and kind must be one of the four
            // listed.
            if (!Set.of("block", "cable", "part", "air").contains(kind) || !resource(block) || !resource(item)) {
                throw new IllegalArgumentException("Invalid blueprint cell");
            }
            // Only part cells must have a face; other kinds keep whatever face string they were
            // given.
            if (kind.equals("part") && !FACES.contains(face)) throw new IllegalArgumentException("Invalid part face");
            if (alternatives.stream().anyMatch(id -> !resource(id))) throw new IllegalArgumentException("Invalid alternative");
            if (labelKo == null || labelKo.isBlank() || labelEn == null || labelEn.isBlank()) {
                throw new IllegalArgumentException("Missing placement caption");
            }
        }

        public String label(boolean korean) { return korean ? labelKo : labelEn; }
        private static boolean resource(String id) { return id != null && id.matches("[a-z0-9_.-]+:[a-z0-9/._-]+"); }
    }

    private static final Set<String> FACES = Set.of("north", "east", "south", "west", "up", "down");

    public Blueprint {
        // A build holds at most 2048 cells; the loop below keeps x and z within ±64 and y within
        // 0..64.
        if (id == null || id.isBlank() || cells == null || cells.isEmpty() || cells.size() > 2048) {
            throw new IllegalArgumentException("Invalid blueprint: " + id);
        }
        lessons = List.copyOf(lessons);
        cells = List.copyOf(cells);
        var occupied = new HashSet<String>();
        for (var cell : cells) {
            if (Math.abs(cell.x()) > 64 || cell.y() < 0 || cell.y() > 64 || Math.abs(cell.z()) > 64) {
                throw new IllegalArgumentException("Blueprint exceeds placement bounds: " + id);
            }
            // Part cells are keyed by face, so up to six parts can share one position, and a
            // center cell does not collide with them; two parts at 0,0,0 facing north and east
            // coexist.
            var key = cell.x() + "," + cell.y() + "," + cell.z()
                    + ":" + (cell.kind().equals("part") ? cell.face() : "center");
            if (!occupied.add(key)) throw new IllegalArgumentException("Duplicate blueprint slot: " + id + " " + key);
        }
    }

    public String title(boolean korean) { return korean ? titleKo : titleEn; }

    public String note(boolean korean) { return korean ? noteKo : noteEn; }

    public record Offset(int x, int y, int z) {}

    public static Offset rotate(int x, int y, int z, int quarterTurns) {
        // floorMod maps negative turns forward, so -1 acts as 3.
        var turns = Math.floorMod(quarterTurns, 4);
        return switch (turns) {
            case 0 -> new Offset(x, y, z);
            // One turn is clockwise seen from above: east (1,0,0) becomes south (0,0,1), matching
            // rotateFace.
            case 1 -> new Offset(-z, y, x);
            case 2 -> new Offset(-x, y, -z);
            default -> new Offset(z, y, -x);
        };
    }

    public static String rotateFace(String face, int quarterTurns) {
        var faces = List.of("north", "east", "south", "west");
        var index = faces.indexOf(face);
        // up, down and unknown strings pass through unchanged.
        return index < 0 ? face : faces.get(Math.floorMod(index + quarterTurns, 4));
    }

    public static String rotateCaption(String text, int quarterTurns) {
        // The Korean words are the four directions in the same north, east, south, west order as
        // the lists below; English matches whole words in any case.
        var pattern = Pattern.compile("북쪽|동쪽|남쪽|서쪽|(?i:\\bnorth\\b|\\beast\\b|\\bsouth\\b|\\bwest\\b)");
        var korean = List.of("북쪽", "동쪽", "남쪽", "서쪽");
        var english = List.of("north", "east", "south", "west");
        return pattern.matcher(text).replaceAll(result -> {
            var source = result.group();
            var index = korean.indexOf(source);
            if (index >= 0) return korean.get(Math.floorMod(index + quarterTurns, 4));
            index = english.indexOf(source.toLowerCase(Locale.ROOT));
            var replacement = english.get(Math.floorMod(index + quarterTurns, 4));
            // Keeps only a leading capital: with one turn, North becomes East and NORTH also
            // becomes East.
            return Character.isUpperCase(source.charAt(0))
                    ? Character.toUpperCase(replacement.charAt(0)) + replacement.substring(1)
                    : replacement;
        });
    }
}
