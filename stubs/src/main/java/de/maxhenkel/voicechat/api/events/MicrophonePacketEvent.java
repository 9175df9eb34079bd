// Stand-in for the Simple Voice Chat API: holds only the members CustomVoiceSound and the console server call.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

public class MicrophonePacketEvent {

    private final VoicechatConnection sender;
    private final MicrophonePacket packet;

    public MicrophonePacketEvent(VoicechatConnection sender, MicrophonePacket packet) {
        this.sender = sender;
        this.packet = packet;
    }

    public VoicechatConnection getSenderConnection() { return sender; }
    public MicrophonePacket getPacket() { return packet; }
}
