/*
 * Dedicated-server entry point that registers only the inspection network on the mod bus and the
 * inspection service, with no keys, screens or HUD.
 */
package dev.nextstep;

import dev.nextstep.inspection.InspectionNetwork;
import dev.nextstep.inspection.InspectionService;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(value = "nextstep", dist = Dist.DEDICATED_SERVER)
public final class NextStepServer {

    public NextStepServer(IEventBus bus) {
        InspectionNetwork.register(bus);
        InspectionService.register();
    }
}
