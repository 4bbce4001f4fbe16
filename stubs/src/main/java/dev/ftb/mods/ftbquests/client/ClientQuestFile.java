// Stand-in for FTB Quests' ClientQuestFile (FTB Quests is not served by any registry).
package dev.ftb.mods.ftbquests.client;

import dev.ftb.mods.ftbquests.quest.TeamData;

public class ClientQuestFile {
    public static ClientQuestFile INSTANCE;
    public TeamData selfTeamData;

    public static boolean exists() { return INSTANCE != null; }
}
