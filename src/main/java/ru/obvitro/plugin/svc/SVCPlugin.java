/*
 * Connects Simple Voice Chat's server API to the owning plugin. It stores the server API in a
 * static field, set either in initialize() or on the server-started event, and passes each
 * microphone packet to the owner's effect handler. All state is static and shared. Until setOwner
 * has been called and the owner has an effect handler, log messages are skipped and packets go
 * through unchanged.
 */
package ru.obvitro.plugin.svc;

import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;

import ru.obvitro.plugin.CustomVoiceSoundPlugin;

/**
 * Serverside Simple Voice Chat plugin.
 *
 * Принимает MicrophonePacketEvent и передаёт его обработчику эффектов,
 * который накладывает маску говорящего игрока.
 */
public class SVCPlugin implements VoicechatPlugin {

    /**
     * Static, so every instance that voice chat creates sees the owner given to setOwner.
     */
    private static CustomVoiceSoundPlugin owner;
    public static void setOwner(CustomVoiceSoundPlugin plugin) {
        owner = plugin;
    }

    // api задаётся в initialize() или при VoicechatServerStartedEvent
    private static VoicechatServerApi api;

    public static VoicechatServerApi getApi() {
        return api;
    }

    @Override
    public String getPluginId() {
        return "customvoicesound";
    }

    @Override
    public void initialize(VoicechatApi voicechatApi) {
        // Only a server-side API is kept. Otherwise api stays null, and the effect handler then
        // skips masking after logging one warning.
        if (voicechatApi instanceof VoicechatServerApi serverApi) {
            api = serverApi;
            if (owner != null) {
                owner.getLogger().info("Simple Voice Chat API получен (initialize).");
            }
        } else if (owner != null) {
            owner.getLogger().warning("initialize() вызван, но voicechatApi НЕ является VoicechatServerApi " +
                    "(класс: " + voicechatApi.getClass().getName() + "). " +
                    "Проверьте, что плагин запущен на сервере, а не на клиенте.");
        }
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(VoicechatServerStartedEvent.class, this::onServerStarted);
        registration.registerEvent(MicrophonePacketEvent.class, this::onMicrophonePacket);
    }

    private void onServerStarted(VoicechatServerStartedEvent event) {
        // This overwrites any value set in initialize, so the started event's API is the one used.
        api = event.getVoicechat();
        if (owner != null) {
            owner.getLogger().info("Simple Voice Chat API получен (VoicechatServerStartedEvent).");
        }
    }

    private void onMicrophonePacket(MicrophonePacketEvent event) {
        // Обработчик эффектов ещё не создан — пакет не трогаем.
        if (owner == null || owner.getEffectHandler() == null) return;
        // The handler replaces the packet's Opus data in place, and it catches and logs its own
        // exceptions.
        owner.getEffectHandler().handle(event);
    }
}
