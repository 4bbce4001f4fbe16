// Stand-in for Minecraft's ServerData (Minecraft is not served by any registry).
package net.minecraft.client.multiplayer;

public class ServerData {
    public String ip;
}
