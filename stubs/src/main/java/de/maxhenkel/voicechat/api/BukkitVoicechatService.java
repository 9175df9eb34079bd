// Stand-in for the Simple Voice Chat API: holds only the members CustomVoiceSound and the console server call.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.events.EventRegistration;

public class BukkitVoicechatService {

    private final VoicechatServerApi api;
    private final EventRegistration events = new EventRegistration();

    public BukkitVoicechatService(VoicechatServerApi api) {
        this.api = api;
    }

    public void registerPlugin(VoicechatPlugin plugin) {
        plugin.initialize(api);
        plugin.registerEvents(events);
    }

    /** Hands the event to every handler registered for its class. */
    public void fire(Object event) {
        events.fire(event);
    }
}
