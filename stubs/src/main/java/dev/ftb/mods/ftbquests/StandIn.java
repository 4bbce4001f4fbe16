// Stand-in for FTB Quests' mod entry (FTB Quests is not served by any registry).
package dev.ftb.mods.ftbquests;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

public final class StandIn {
    /** Loads the quest file; the player's own team gets its data with the first completed quest. */
    public static void load() {
        ClientQuestFile.INSTANCE = new ClientQuestFile();
        Main.COMMANDS.put("quest", words -> {
            long id = Long.parseUnsignedLong(words[1], 16);
            ClientQuestFile file = ClientQuestFile.INSTANCE;
            if (file.selfTeamData == null) file.selfTeamData = new TeamData(Minecraft.getInstance().player.getUUID());
            file.selfTeamData.complete(id);
            return "quest " + words[1] + " completed for team " + file.selfTeamData.getTeamId();
        });
    }
}
