// Stand-in for Sophisticated Core's ILinkedStorageEndpointProvider (Sophisticated Core is not served by any registry).
// No stand-in storage is linked: the inspector only checks for this interface.
package net.p3pp3rf1y.sophisticatedcore.linkedstorage;

public interface ILinkedStorageEndpointProvider {}
