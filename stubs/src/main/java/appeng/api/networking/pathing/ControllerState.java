// Stand-in for AE2's ControllerState (AE2 is not served by any registry).
package appeng.api.networking.pathing;

public enum ControllerState {
    NO_CONTROLLER,
    CONTROLLER_ONLINE,
    CONTROLLER_CONFLICT
}
