// Stand-in for the Simple Voice Chat API: holds only the members CustomVoiceSound and the console server call.
package de.maxhenkel.voicechat.api;

public class ServerLevel {

    private final Object level;

    public ServerLevel(Object level) {
        this.level = level;
    }

    public Object getServerLevel() {
        return level;
    }
}
