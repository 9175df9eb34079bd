// Stand-in for the Simple Voice Chat API: holds only the members CustomVoiceSound and the console server call.
package de.maxhenkel.voicechat.api;

public class VoicechatConnection {

    private final ServerPlayer player;

    public VoicechatConnection(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
