// Stand-in for FTB Quests' TeamData (FTB Quests is not served by any registry).
package dev.ftb.mods.ftbquests.quest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class TeamData {
    private final UUID teamId;
    private final Map<Long, Date> completed = new HashMap<>();

    public TeamData(UUID teamId) { this.teamId = teamId; }
    public UUID getTeamId() { return teamId; }
    public Optional<Date> getCompletedTime(long id) { return Optional.ofNullable(completed.get(id)); }
    public void complete(long id) { completed.putIfAbsent(id, new Date()); }
}
