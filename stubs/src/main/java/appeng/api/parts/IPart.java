// Stand-in for AE2's IPart (AE2 is not served by any registry).
package appeng.api.parts;

public interface IPart {
    IPartItem getPartItem();
}
