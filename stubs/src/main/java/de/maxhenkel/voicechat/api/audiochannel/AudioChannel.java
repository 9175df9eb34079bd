// Stand-in for the Simple Voice Chat API: holds only the members CustomVoiceSound and the console server call.
package de.maxhenkel.voicechat.api.audiochannel;

import java.util.List;
import java.util.function.Supplier;

public abstract class AudioChannel {

    private final Supplier<List<String>> listeners;

    /** listeners: the names of the players that hear this channel right now. */
    protected AudioChannel(Supplier<List<String>> listeners) {
        this.listeners = listeners;
    }

    public List<String> getListeners() {
        return listeners.get();
    }
}
