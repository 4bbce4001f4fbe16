// Stand-in for AE2's IPathingService (AE2 is not served by any registry).
package appeng.api.networking.pathing;

public interface IPathingService {
    boolean isNetworkBooting();

    int getUsedChannels();

    ControllerState getControllerState();
}
