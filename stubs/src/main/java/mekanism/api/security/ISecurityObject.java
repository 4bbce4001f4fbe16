// Stand-in for Mekanism's ISecurityObject (Mekanism is not served by any registry).
package mekanism.api.security;

import java.util.UUID;

public interface ISecurityObject {
    /** The owner of a private object, or null for a public one. */
    UUID getOwnerUUID();
}
