// Stand-in for Minecraft's Packet: what a connection sends to a player. Each one tells how it
// reads to that player.
package net.minecraft.network.protocol;

public interface Packet {
    String describe();
}
