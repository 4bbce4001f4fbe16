// Stand-in for AE2's CraftingJobStatus (AE2 is not served by any registry).
package appeng.api.networking.crafting;

import appeng.api.stacks.GenericStack;

/** What a busy CPU is crafting, and how much. */
public record CraftingJobStatus(GenericStack crafting) {}
