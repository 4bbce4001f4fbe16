// Stand-in for AE2's IPartHost (AE2 is not served by any registry).
package appeng.api.parts;

import net.minecraft.core.Direction;

public interface IPartHost {
    /** The part on that face, or the cable in the centre for a null face; null when there is none. */
    IPart getPart(Direction side);
}
