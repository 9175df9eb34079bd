/*
 * Sets up a Bukkit plugin that plays cached sound files through Simple Voice Chat and masks
 * players' voices. onLoad publishes the static instance. onEnable then builds the messages, the
 * sound folder, the sound manager, the effect handler and the two commands, in that order. The
 * voice-chat bridge is registered last. Commands and the bridge reach shared state through this
 * object's getters, so those getters only return working objects once onEnable has passed the
 * voice-chat check.
 */
package ru.obvitro.plugin;

import de.maxhenkel.voicechat.api.BukkitVoicechatService;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

import ru.obvitro.plugin.commands.CustomSoundCommand;
import ru.obvitro.plugin.commands.CustomSoundTabCompleter;
import ru.obvitro.plugin.commands.VoiceMaskCommand;
import ru.obvitro.plugin.commands.VoiceMaskTabCompleter;
import ru.obvitro.plugin.lang.Messages;
import ru.obvitro.plugin.sound.SoundManager;
import ru.obvitro.plugin.svc.SVCPlugin;
import ru.obvitro.plugin.svc.VoiceEffectHandler;

/**
 * Главный класс плагина CustomVoiceSound.
 *
 * Это Bukkit-обёртка. Основную работу делают:
 *  - {@link SVCPlugin}   — подключение к Simple Voice Chat.
 *  - {@link SoundManager} — кеш всех .ogg, воспроизведение и остановка звуков.
 *  - {@link VoiceEffectHandler} — маскировка голоса.
 */
public final class CustomVoiceSoundPlugin extends JavaPlugin {

    /**
     * Assigned in onLoad, before onEnable runs, so getInstance is usable by anything that runs
     * between load and enable.
     */
    private static CustomVoiceSoundPlugin instance;
    private SoundManager soundManager;
    private VoiceEffectHandler effectHandler;
    private Messages messages;

    @Override
    public void onLoad() {
        instance = this;
    }

    @Override
    public void onEnable() {
        saveDefaultConfig();
        messages = new Messages(this);
        // The sounds folder lives under the plugin data folder and is created on first run, before
        // any sound is loaded from it.
        File soundsFolder = new File(getDataFolder(), "sounds");

        if (!soundsFolder.exists()) {
            soundsFolder.mkdirs();
        }

        // This check runs after the config and messages exist but before the managers. An early
        // return leaves soundManager and effectHandler null, and their getters then return null.
        if (getServer().getPluginManager().getPlugin("voicechat") == null) {
            getLogger().severe("Simple Voice Chat plugin not found! CustomVoiceSound is disabling itself.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        this.soundManager = new SoundManager(this);
        // Sounds are loaded before the commands are registered, so the first list or status call
        // already sees the cache.
        this.soundManager.loadAll();

        this.effectHandler = new VoiceEffectHandler(this);

        getCommand("customsound").setExecutor(new CustomSoundCommand(this));
        getCommand("customsound").setTabCompleter(new CustomSoundTabCompleter(this));
        getCommand("voicemask").setExecutor(new VoiceMaskCommand(this));
        getCommand("voicemask").setTabCompleter(new VoiceMaskTabCompleter());

        // The static owner is set before the SVCPlugin instance is created and handed to the
        // voice-chat service.
        SVCPlugin.setOwner(this);
        BukkitVoicechatService service = getServer().getServicesManager()
                .load(BukkitVoicechatService.class);
        // When the service is missing, the plugin stays enabled with its commands registered; only
        // the voice-chat registration is skipped.
        if (service != null) {
            SVCPlugin svcPlugin = new SVCPlugin();
            service.registerPlugin(svcPlugin);
            getLogger().info("Registered with Simple Voice Chat as plugin '" + svcPlugin.getPluginId() + "'.");
        } else {
            getLogger().severe("BukkitVoicechatService unavailable - voicechat was not found by the services manager. " +
                    "Make sure the Simple Voice Chat plugin loads BEFORE CustomVoiceSound (depend is already set in " +
                    "plugin.yml, but double check the load order in the console).");
        }

        getLogger().info("CustomVoiceSound enabled. Sounds loaded: " + soundManager.getSounds().size());
    }

    @Override
    public void onDisable() {
        // The null check covers the case where onEnable returned early and never created the
        // handler.
        if (effectHandler != null) effectHandler.clear();
    }

    public static CustomVoiceSoundPlugin getInstance() {
        return instance;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public VoiceEffectHandler getEffectHandler() {
        return effectHandler;
    }

    public Messages getMessages() {
        return messages;
    }
}
