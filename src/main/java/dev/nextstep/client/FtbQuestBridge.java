/*
 * Reads quest completion from FTB Quests by reflection, so that mod stays optional. read()
 * resolves the needed class members once and caches them. It then walks from the client quest file
 * to the player's team data and asks it for each quest's completion time. Each result carries a
 * status of absent, incompatible, waiting or ready; any reflective or runtime failure latches the
 * incompatible state for the rest of the run and logs a single warning.
 */
package dev.nextstep.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.neoforged.fml.ModList;

/**
 * Read-only FTB Quests bridge. Missing classes or unsupported signatures disable
 * automatic progress and leave tracking manual.
 */
public final class FtbQuestBridge {
    private static final UUID LOADING_TEAM = new UUID(0, 0);
    private static final System.Logger LOGGER = System.getLogger("nextstep");
    /**
     * Guards the warning so repeated failures log it only once.
     */
    private static final AtomicBoolean WARNED = new AtomicBoolean();
    private static volatile Access access;
    /**
     * Set on the first failure and never cleared, so later calls skip reflection and report
     * incompatible.
     */
    private static volatile boolean incompatible;

    private FtbQuestBridge() {
    }

    public record Result(Set<String> completed, String status) {
        /**
         * Copies completed in iteration order and wraps it unmodifiable, so later changes to the
         * caller's set do not reach the result.
         */
        public Result {
            completed = Collections.unmodifiableSet(new LinkedHashSet<>(completed));
        }
    }

    /** Reads only the supplied quests, and only when the current team data is populated. */
    public static Result read(Collection<String> questIds) {
        try {
            if (!ModList.get().isLoaded("ftbquests")) {
                return empty("absent");
            }
            if (incompatible) {
                return empty("incompatible");
            }
            Access api = access;
            if (api == null) {
                api = resolve();
                access = api;
            }
            // exists is invoked with no target, so it must be static; any result other than TRUE,
            // null included, means waiting.
            if (!Boolean.TRUE.equals(api.exists().invoke(null))) {
                return empty("waiting");
            }
            Object file = api.instance().get(null);
            if (file == null) {
                return empty("waiting");
            }
            Object team = api.selfTeamData().get(file);
            if (team == null) {
                return empty("waiting");
            }
            Object id = api.getTeamId().invoke(team);
            // A null team id, or one equal to LOADING_TEAM, yields waiting rather than an empty
            // ready set.
            if (id == null || LOADING_TEAM.equals(id)) {
                return empty("waiting");
            }
            Set<String> completed = new LinkedHashSet<>();
            if (questIds != null) {
                for (String quest : questIds) {
                    if (quest == null) {
                        continue;
                    }
                    long numeric;
                    try {
                        // Quest ids are read as unsigned hexadecimal, so 00000000000000FF becomes
                        // 255; ids that do not parse are skipped without disabling the bridge.
                        numeric = Long.parseUnsignedLong(quest, 16);
                    } catch (final NumberFormatException invalidId) {
                        continue;
                    }
                    Object completion = api.getCompletedTime().invoke(team, numeric);
                    // Only a present Optional counts as completed; any other return value is
                    // treated as an incompatible API and disables the bridge.
                    if (completion instanceof Optional<?> option) {
                        if (option.isPresent()) {
                            completed.add(quest);
                        }
                    } else {
                        throw new IllegalStateException("Unexpected FTB Quests completion result");
                    }
                }
            }
            return new Result(completed, "ready");
        } catch (final ReflectiveOperationException | LinkageError | RuntimeException failure) {
            incompatible = true;
            if (WARNED.compareAndSet(false, true)) {
                LOGGER.log(System.Logger.Level.WARNING,
                    "FTB Quests read-only integration is unavailable; automatic progress is disabled.",
                    failure);
            }
            return empty("incompatible");
        }
    }

    private static Access resolve() throws ReflectiveOperationException {
        ClassLoader loader = FtbQuestBridge.class.getClassLoader();
        // Classes are looked up without running their static initializers.
        Class<?> questFile = Class.forName("dev.ftb.mods.ftbquests.client.ClientQuestFile", false, loader);
        Class<?> teamData = Class.forName("dev.ftb.mods.ftbquests.quest.TeamData", false, loader);
        Method exists = questFile.getMethod("exists");
        Method teamId = teamData.getMethod("getTeamId");
        Method completed = teamData.getMethod("getCompletedTime", long.class);
        // Return types are checked up front, so a changed signature disables the bridge before any
        // quest is read.
        if (exists.getReturnType() != boolean.class
            || teamId.getReturnType() != UUID.class
            || completed.getReturnType() != Optional.class) {
            throw new NoSuchMethodException("Unsupported FTB Quests client data API");
        }
        return new Access(exists, questFile.getField("INSTANCE"), questFile.getField("selfTeamData"),
            teamId, completed);
    }

    private static Result empty(String status) {
        return new Result(Set.of(), status);
    }

    private record Access(Method exists, Field instance, Field selfTeamData,
        Method getTeamId, Method getCompletedTime) {
    }
}
