// Stand-in for Modern Industrialization's OrientationComponent (Modern Industrialization is not served by any registry).
package aztech.modern_industrialization.machines.components;

import net.minecraft.core.Direction;

public class OrientationComponent {
    public Direction facingDirection;

    public OrientationComponent(Direction facingDirection) { this.facingDirection = facingDirection; }
}
