// Stand-in for the Simple Voice Chat API: holds only the members CustomVoiceSound and the console server call.
package de.maxhenkel.voicechat.api.audiochannel;

import java.util.List;
import java.util.function.Supplier;

public class StaticAudioChannel extends AudioChannel {

    public StaticAudioChannel(Supplier<List<String>> listeners) {
        super(listeners);
    }
}
