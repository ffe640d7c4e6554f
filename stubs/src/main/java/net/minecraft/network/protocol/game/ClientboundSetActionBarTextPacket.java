// Stand-in for Minecraft's ClientboundSetActionBarTextPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetActionBarTextPacket(Component text) implements Packet {
    @Override
    public String describe() {
        // Becomes text here, not network bytes.
        return "[actionbar] " + text.getString();
    }
}
