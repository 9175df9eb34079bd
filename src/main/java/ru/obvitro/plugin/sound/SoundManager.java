package ru.obvitro.plugin.sound;

import de.maxhenkel.voicechat.api.ServerPlayer;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.AudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.AudioPlayer;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.StaticAudioChannel;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoderMode;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.bukkit.Location;
import org.bukkit.entity.Player;

import ru.obvitro.plugin.CustomVoiceSoundPlugin;
import ru.obvitro.plugin.svc.SVCPlugin;

/**
 * Загружает .wav файлы из папки sounds/ плагина и предоставляет
 * методы для их воспроизведения — на точке в мире или конкретному игроку.
 * <p>
 * Проигрывание через {@code AudioPlayer} асинхронное, поэтому все
 * активные воспроизведения отслеживаются, чтобы их можно было остановить.
 */
public class SoundManager {

    /** Активное воспроизведение звука. Хранится для возможности остановки. */
    public static final class Playback {
        public final String soundName;
        public final UUID targetPlayerId; // null = просто на локации
        public final AudioPlayer audioPlayer;

        Playback(String soundName, UUID targetPlayerId, AudioPlayer audioPlayer) {
            this.soundName = soundName;
            this.targetPlayerId = targetPlayerId;
            this.audioPlayer = audioPlayer;
        }
    }

    private final CustomVoiceSoundPlugin plugin;
    private final Map<String, SoundEntry> sounds = new LinkedHashMap<>();
    private final List<Playback> activePlaybacks = new CopyOnWriteArrayList<>();

    public SoundManager(CustomVoiceSoundPlugin plugin) {
        this.plugin = plugin;
    }

    public File getSoundsFolder() {
        return new File(plugin.getDataFolder(), "sounds");
    }

    /**
     * Загружает все .wav файлы из папки sounds/
     */
    public void loadAll() {
        // Cleared first, so a reload drops sounds whose files were deleted.
        sounds.clear();
        File folder = getSoundsFolder();
        // Extension match is case-insensitive, so .WAV files load too.
        File[] files = folder.listFiles((dir, fileName) -> fileName.toLowerCase().endsWith(".wav"));
        // listFiles returns null when the folder is missing or unreadable; the map then stays
        // empty.
        if (files == null) return;

        for (File f : files) {
            try {
                // Drops the four characters of the extension; the display name keeps its original
                // case.
                String name = f.getName().substring(0, f.getName().length() - 4); // убираем .wav
                short[] pcm = AudioLoader.loadWav(f);
                // Keys are lower-cased so lookups ignore case; files differing only in case
                // overwrite each other, the last one listed winning.
                sounds.put(name.toLowerCase(), new SoundEntry(name, pcm));
                plugin.getLogger().info("Загружен звук: " + name
                        + " (" + String.format("%.2f", pcm.length / 48000.0) + " сек)");
            } catch (Exception e) {
                plugin.getLogger().warning("Не удалось загрузить " + f.getName() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Загружает конкретный .wav файл по имени (без расширения).
     */
    public boolean loadSingle(String name) {
        // The extension is added in lowercase only, so here a file named with .WAV is not found on
        // case-sensitive file systems.
        File file = new File(getSoundsFolder(), name + ".wav");
        if (!file.exists()) return false;

        try {
            short[] pcm = AudioLoader.loadWav(file);
            // Replaces any entry already loaded under the same lower-cased name.
            sounds.put(name.toLowerCase(), new SoundEntry(name, pcm));
            return true;
        } catch (Exception e) {
            plugin.getLogger().warning("Не удалось загрузить " + file.getName() + ": " + e.getMessage());
            return false;
        }
    }

    public Map<String, SoundEntry> getSounds() {
        // The live map is returned; changes made by callers affect lookups.
        return sounds;
    }

    public SoundEntry get(String name) {
        return sounds.get(name.toLowerCase());
    }

    /**
     * Воспроизводит звук в конкретной точке мира.
     */
    public boolean playAtLocation(String soundName, Location location, double volume) {
        SoundEntry entry = get(soundName);
        if (entry == null) {
            plugin.getLogger().warning("playAtLocation: звук '" + soundName + "' не загружен.");
            return false;
        }

        VoicechatServerApi api = SVCPlugin.getApi();
        if (api == null) {
            plugin.getLogger().warning("playAtLocation: VoicechatServerApi ещё не доступен. "
                    + "Проверьте, что плагин Simple Voice Chat запущен и включён раньше CustomVoiceSound "
                    + "(depend: [voicechat] в plugin.yml), и посмотрите лог на строку 'Simple Voice Chat API получен'.");
            return false;
        }

        // Each playback gets its own random channel id, so sounds play in parallel rather than
        // sharing a channel.
        UUID channelId = UUID.randomUUID();

        LocationalAudioChannel channel = api.createLocationalAudioChannel(
                channelId,
                api.fromServerLevel(location.getWorld()),
                api.createPosition(location.getX(), location.getY(), location.getZ())
        );
        if (channel == null) {
            plugin.getLogger().warning("playAtLocation: createLocationalAudioChannel вернул null.");
            return false;
        }

        // Null target: this playback matches stop() only when no player filter is given.
        streamThroughChannel(channel, entry, volume, false, soundName, null);
        return true;
    }

    /**
     * Воспроизводит звук конкретному игроку (через StaticAudioChannel).
     */
    public boolean playToPlayer(String soundName, Player bukkitPlayer, double volume) {
        SoundEntry entry = get(soundName);
        if (entry == null) {
            plugin.getLogger().warning("playToPlayer: звук '" + soundName + "' не загружен.");
            return false;
        }

        VoicechatServerApi api = SVCPlugin.getApi();
        if (api == null) {
            plugin.getLogger().warning("playToPlayer: VoicechatServerApi ещё не доступен. "
                    + "Проверьте, что плагин Simple Voice Chat запущен и включён раньше CustomVoiceSound "
                    + "(depend: [voicechat] в plugin.yml), и посмотрите лог на строку 'Simple Voice Chat API получен'.");
            return false;
        }

        // Нет соединения, если у игрока нет клиента SVC
        // или он ещё не подключился к голосовому серверу.
        ServerPlayer svcPlayer = api.fromServerPlayer(bukkitPlayer);
        VoicechatConnection connection = api.getConnectionOf(svcPlayer);
        if (connection == null) {
            plugin.getLogger().warning("playToPlayer: игрок " + bukkitPlayer.getName()
                    + " не подключён к голосовому чату (нет клиента SVC или не подключился).");
            return false;
        }

        UUID channelId = UUID.randomUUID();

        StaticAudioChannel channel = api.createStaticAudioChannel(
                channelId,
                api.fromServerLevel(bukkitPlayer.getWorld()),
                connection
        );
        if (channel == null) {
            plugin.getLogger().warning("playToPlayer: createStaticAudioChannel вернул null для " + bukkitPlayer.getName());
            return false;
        }

        // Playback is tagged with the player's UUID so stop() can filter on it.
        streamThroughChannel(channel, entry, volume, false, soundName, bukkitPlayer.getUniqueId());
        return true;
    }

    /**
     * Внутренний метод: создаёт AudioPlayer, регистрирует его и запускает.
     * Работает с любым типом канала (StaticAudioChannel, LocationalAudioChannel и пр.).
     * <p>
     * Возврат {@code null} из источника кадров — это сигнал завершения,
     * после которого Playback удаляется из активных. Если {@code loop = true},
     * звук зацикливается.
     */
    public AudioPlayer streamThroughChannel(
            AudioChannel channel,
            SoundEntry entry,
            double volume,
            boolean loop,
            String soundName,
            UUID targetPlayerId
    ) {
        // No null check here; callers must have already confirmed the API is available.
        VoicechatServerApi api = SVCPlugin.getApi();

        OpusEncoder encoder = api.createEncoder(OpusEncoderMode.AUDIO);
        short[] pcm = applyVolume(entry.getPcm(), volume);
        // 960 samples at 48000 Hz is one 20 ms frame, matching the source's framing.
        int frameSize = 960;

        AtomicInteger cursor = new AtomicInteger(0);
        AtomicReference<Playback> playbackRef = new AtomicReference<>();

        // Источник кадров: 960 сэмплов при 48000 Гц = 20мс на кадр.
        // Возврат null из источника — сигнал завершения.
        AudioPlayer audioPlayer = api.createAudioPlayer(channel, encoder, () -> {
            // getAndAdd reserves the next 960-sample frame; the cursor may run past pcm.length,
            // which the check below treats as the end.
            int pos = cursor.getAndAdd(frameSize);
            if (pos >= pcm.length) {
                if (!loop) {
                    Playback finished = playbackRef.get();
                    // Only this playback is removed; the reference is set before startPlaying, so
                    // it is non-null once frames are pulled after start.
                    if (finished != null) activePlaybacks.remove(finished);
                    return null; // null = завершение канала
                }
                // After wrapping, frame 0 is served now, so the cursor resumes at 960 rather than
                // 0; setting 0 would replay the first frame twice.
                cursor.set(frameSize);
                pos = 0;
            }
            // A fresh array per frame, since the encoder may still hold the previous one.
            short[] frame = new short[frameSize];
            // The last frame is usually partial; the rest of the 960-sample buffer stays zero,
            // padding with silence. An empty pcm ends at the first call unless looping.
            int len = Math.min(frameSize, pcm.length - pos);
            System.arraycopy(pcm, pos, frame, 0, len);
            return frame;
        });

        // Registered before startPlaying so that a stop() call, or the end-of-sound branch, can
        // find this playback as soon as frames start flowing.
        Playback playback = new Playback(soundName, targetPlayerId, audioPlayer);
        playbackRef.set(playback);
        activePlaybacks.add(playback);

        audioPlayer.startPlaying();
        return audioPlayer;
    }

    /**
     * Остановить все активные воспроизведения звука по имени.
     * @param soundName имя звука (без расширения) или null для всех звуков
     * @param targetPlayerId конкретный игрок или null для всех
     * @return количество остановленных воспроизведений
     */
    public int stop(String soundName, UUID targetPlayerId) {
        int stopped = 0;
        for (Playback playback : activePlaybacks) {
            // Names compare case-insensitively, matching the lower-cased keys in the sounds map.
            if (soundName != null && !soundName.equalsIgnoreCase(playback.soundName)) continue;
            // With a player filter, location playbacks (null target) never match.
            if (targetPlayerId != null && !targetPlayerId.equals(playback.targetPlayerId)) continue;

            try {
                playback.audioPlayer.stopPlaying();
            } catch (Exception e) {
                plugin.getLogger().warning("stop: ошибка при остановке звука '" + playback.soundName + "': " + e.getMessage());
            }
            // CopyOnWriteArrayList iterates over a snapshot, so removing during the loop is
            // allowed and does not skip entries.
            activePlaybacks.remove(playback);
            stopped++;
        }
        return stopped;
    }

    /** Остановить всё. */
    public int stopAll() {
        return stop(null, null);
    }

    /** Активны ли сейчас какие-либо воспроизведения. */
    public boolean hasActivePlaybacks() {
        return !activePlaybacks.isEmpty();
    }

    /**
     * Создаёт {@link LocationalAudioChannel} для произвольной точки.
     * Возвращает null, если API голосового чата ещё не доступен.
     */
    public LocationalAudioChannel createLocationalChannel(Location location) {
        VoicechatServerApi api = SVCPlugin.getApi();
        if (api == null) return null;
        return api.createLocationalAudioChannel(
                UUID.randomUUID(),
                api.fromServerLevel(location.getWorld()),
                api.createPosition(location.getX(), location.getY(), location.getZ())
        );
    }

    /**
     * Применяет масштаб громкости к PCM данным.
     */
    private short[] applyVolume(short[] pcm, double volume) {
        // Volume 1.0 returns the shared array itself; any other value gives a new array so the
        // stored sound stays unchanged.
        if (volume == 1.0) return pcm;

        short[] out = new short[pcm.length];
        for (int i = 0; i < pcm.length; i++) {
            // Scaling can exceed the 16-bit range, e.g. 30000 * 1.5 = 45000, so values are clamped
            // instead of wrapping on the cast.
            int v = (int) (pcm[i] * volume);
            if (v > Short.MAX_VALUE) v = Short.MAX_VALUE;
            if (v < Short.MIN_VALUE) v = Short.MIN_VALUE;
            out[i] = (short) v;
        }
        return out;
    }
}
