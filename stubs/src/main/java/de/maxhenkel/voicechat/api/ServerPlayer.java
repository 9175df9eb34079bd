// Stand-in for the Simple Voice Chat API: holds only the members CustomVoiceSound and the console server call.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public class ServerPlayer {

    private final UUID uuid;
    private final Object player;

    public ServerPlayer(UUID uuid, Object player) {
        this.uuid = uuid;
        this.player = player;
    }

    public UUID getUuid() { return uuid; }
    public Object getPlayer() { return player; }
}
