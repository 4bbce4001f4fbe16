package dev.nextstep.client;

import com.google.gson.Gson;

import dev.nextstep.core.ActionTracker;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;

/**
 * One player's progress in one world or server, kept as JSON in a file named by the SHA-256 of its
 * key, so any key maps to a safe file name. remember and rememberActions change memory only; the
 * other changes save at once.
 */
public final class ProgressStore {
    private static final Gson JSON = new Gson();
    private final Path file;
    private final Set<String> stepIds;
    private Data data = new Data();
    private boolean error;

    /** The saved document. Fields absent from the file keep these defaults. */
    private static final class Data {
        private Map<String, String> evidence = new HashMap<>();
        private Map<String, Set<String>> actions = new HashMap<>();
        private String pinned = "";
        private String lastLesson = "";
        private boolean introductionSeen;
    }

    /** Loads the key's saved progress; no file yet means fresh progress. */
    public ProgressStore(Path folder, String key, Set<String> stepIds) {
        this.stepIds = Set.copyOf(stepIds);
        file = folder.resolve(hash(key) + ".json");
        if (!Files.exists(file)) {
            return;
        }
        try {
            Data loaded = JSON.fromJson(Files.readString(file), Data.class);
            // Loading goes through the same filters as live changes, so unknown steps and
            // invalid markers are dropped.
            loaded.evidence.forEach(this::remember);
            loaded.actions.forEach(this::rememberActions);
            data.pinned = known(loaded.pinned);
            data.lastLesson = known(loaded.lastLesson);
            data.introductionSeen = loaded.introductionSeen;
        } catch (IOException | RuntimeException failure) {
            // A damaged file gives fresh progress and an error until the next successful save.
            data = new Data();
            error = true;
            System.getLogger("nextstep").log(System.Logger.Level.WARNING, "Could not read guide progress", failure);
        }
    }

    private static String hash(String key) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    private String known(String id) {
        return id != null && stepIds.contains(id) ? id : "";
    }

    /** True while the last load or save failed. */
    public boolean error() {
        return error;
    }

    public String pinned() {
        return data.pinned;
    }

    public String lastLesson() {
        return data.lastLesson;
    }

    public boolean introductionSeen() {
        return data.introductionSeen;
    }

    public Map<String, String> evidence() {
        return Collections.unmodifiableMap(data.evidence);
    }

    public Set<String> actions(String lesson) {
        return Set.copyOf(data.actions.getOrDefault(lesson, Set.of()));
    }

    /** Records evidence for a known step and returns whether it changed. */
    public boolean remember(String id, String evidence) {
        return stepIds.contains(id) && evidence != null && !evidence.equals(data.evidence.put(id, evidence));
    }

    /** Adds the markers ActionTracker accepts for the lesson and returns whether any was new. */
    public boolean rememberActions(String lesson, Set<String> markers) {
        Set<String> valid = new HashSet<>();
        markers.stream().filter(marker -> ActionTracker.valid(lesson, marker)).forEach(valid::add);
        return !valid.isEmpty() && data.actions.computeIfAbsent(lesson, ignored -> new HashSet<>()).addAll(valid);
    }

    public void visit(String id) {
        if (stepIds.contains(id) && !id.equals(data.lastLesson)) {
            data.lastLesson = id;
            save();
        }
    }

    public void acknowledgeIntroduction() {
        if (!data.introductionSeen) {
            data.introductionSeen = true;
            save();
        }
    }

    /** An empty or unknown id clears the pin. */
    public void pin(String id) {
        data.pinned = known(id);
        save();
    }

    public void forget(String id) {
        data.evidence.remove(id);
        data.actions.remove(id);
        save();
    }

    /** Clears all progress; the introduction stays seen, so it is never shown twice. */
    public void reset() {
        data.evidence.clear();
        data.actions.clear();
        data.pinned = "";
        data.lastLesson = "";
        save();
    }

    public void save() {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, JSON.toJson(data));
            error = false;
        } catch (IOException | RuntimeException failure) {
            error = true;
            System.getLogger("nextstep").log(System.Logger.Level.WARNING, "Could not save guide progress", failure);
        }
    }
}
