// Stand-in for AE2's IActionHost (AE2 is not served by any registry).
package appeng.api.networking.security;

import appeng.api.networking.IGridNode;

public interface IActionHost {
    IGridNode getActionableNode();
}
