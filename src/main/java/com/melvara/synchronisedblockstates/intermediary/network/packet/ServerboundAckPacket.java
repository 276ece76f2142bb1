/*
 * Serverbound record carrying one ClientAckResponse back to the server. Unlike the other packets,
 * its codec is made by method_56437 from a hand-written encode and decode pair rather than from
 * field codecs.
 */
package com.melvara.synchronisedblockstates.intermediary.network.packet;

import com.melvara.synchronisedblockstates.common.ClientAckResponse;
import com.melvara.synchronisedblockstates.intermediary.network.SynchronisedBlockstatesNetwork;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ServerboundAckPacket(ClientAckResponse response) implements class_8710 {

    public static final class_8710.class_9154<ServerboundAckPacket> TYPE = new class_8710.class_9154<>(SynchronisedBlockstatesNetwork.ACK_PACKET_ID);

    public static final class_9139<class_2540, ServerboundAckPacket> CODEC = class_9139.method_56437(ServerboundAckPacket::encode, ServerboundAckPacket::decode);

    public static final void encode(class_2540 buf, ServerboundAckPacket packet) {
        // decode must read back exactly what this writes: method_10817 here pairs with
        // method_10818 given ClientAckResponse.class, so changing only one side breaks the packet.
        buf.method_10817(packet.response());
    }
    public static final ServerboundAckPacket decode(class_2540 buf) {
        return new ServerboundAckPacket(buf.method_10818(ClientAckResponse.class));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
