package ru.obvitro.plugin.svc;

import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoderMode;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import ru.obvitro.plugin.CustomVoiceSoundPlugin;
import ru.obvitro.plugin.effects.AlienEffect;
import ru.obvitro.plugin.effects.DistortionEffect;
import ru.obvitro.plugin.effects.EchoEffect;
import ru.obvitro.plugin.effects.PitchShiftEffect;
import ru.obvitro.plugin.effects.RadioEffect;
import ru.obvitro.plugin.effects.ReverseEffect;
import ru.obvitro.plugin.effects.RobotEffect;
import ru.obvitro.plugin.effects.UnderwaterEffect;
import ru.obvitro.plugin.effects.VoiceEffect;

/**
 * Обрабатывает MicrophonePacketEvent у сервера SVC и накладывает активный
 * эффект на Opus-пакет перед тем, как он уйдёт к слушателям.
 *
 * Каждый диктор получает свой OpusDecoder + OpusEncoder пару, чтобы у
 * эффектов, маскирующих голос, был стабильный контекст между кадрами.
 */
public class VoiceEffectHandler {

    private final CustomVoiceSoundPlugin plugin;

    /** playerId → активный эффект. Нет записи → эффект выключен. */
    private final Map<UUID, VoiceEffect> activeMasks = new ConcurrentHashMap<>();

    /** Per-sender кодеки. Создаём лениво, при первом кадре. */
    private final Map<UUID, OpusDecoder> decoders = new ConcurrentHashMap<>();
    private final Map<UUID, OpusEncoder> encoders = new ConcurrentHashMap<>();

    /** Флаг «предупреждение о недоступном API уже показано». Чтобы не спамить. */
    private volatile boolean warnedApiMissing = false;

    /**
     * Masks and codecs live only in memory and are keyed by player UUID.
     */
    public VoiceEffectHandler(CustomVoiceSoundPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Passing null or "off" (any case) removes the mask and closes that player's codecs, so the
     * next mask starts with fresh decoder and encoder state. An unknown id changes nothing, and
     * any current mask stays active.
     */
    public void setMask(UUID player, String effectId) {
        if (effectId == null || effectId.equalsIgnoreCase("off")) {
            VoiceEffect old = activeMasks.remove(player);
            if (old != null) old.reset();
            OpusDecoder decoder = decoders.remove(player);
            if (decoder != null) decoder.close();
            OpusEncoder encoder = encoders.remove(player);
            if (encoder != null) encoder.close();
            return;
        }
        VoiceEffect effect = createEffect(effectId);
        if (effect == null) return;
        // Replacing a mask keeps the existing codecs; only the effect object is new.
        activeMasks.put(player, effect);
    }

    public String getActiveMaskId(UUID player) {
        VoiceEffect e = activeMasks.get(player);
        return e == null ? null : e.id();
    }

    public boolean hasMask(UUID player) {
        return activeMasks.containsKey(player);
    }

    /**
     * Unlike setMask, this does not call reset() on the removed effects.
     */
    public void clear() {
        activeMasks.clear();
        decoders.values().forEach(OpusDecoder::close);
        decoders.clear();
        encoders.values().forEach(OpusEncoder::close);
        encoders.clear();
    }

    private VoiceEffect createEffect(String id) {
        // Lowercasing makes ids case-insensitive; a chipmunk factor of 1.5 raises the pitch and a
        // deep factor of 0.7 lowers it.
        return switch (id.toLowerCase()) {
            case "robot"      -> new RobotEffect();
            case "chipmunk"   -> new PitchShiftEffect("chipmunk", 1.5);
            case "deep"       -> new PitchShiftEffect("deep", 0.7);
            case "radio"      -> new RadioEffect();
            case "alien"      -> new AlienEffect();
            case "echo"       -> new EchoEffect();
            case "reverse"    -> new ReverseEffect();
            case "underwater" -> new UnderwaterEffect();
            case "distortion" -> new DistortionEffect();
            default -> null;
        };
    }

    public void handle(MicrophonePacketEvent event) {
        UUID playerId = event.getSenderConnection().getPlayer().getUuid();
        VoiceEffect effect = activeMasks.get(playerId);
        if (effect == null) return; // нет эффекта — пропускаем пакет без изменений

        VoicechatServerApi api = SVCPlugin.getApi();
        // Packets from masked players go out unmodified until the API is available.
        if (api == null) {
            // Предупреждаем один раз и больше не спамим
            if (!warnedApiMissing) {
                // The flag is never cleared, so only the first gap in API availability is logged.
                warnedApiMissing = true;
                plugin.getLogger().warning(
                        "Голосовые маски не применяются: VoicechatServerApi ещё не доступен " +
                        "(см. /customsound status). Это сообщение выводится один раз.");
            }
            return;
        }

        try {
            MicrophonePacket packet = event.getPacket();
            byte[] opusData = packet.getOpusEncodedData();
            // An empty frame is left as it is and creates no codecs.
            if (opusData == null || opusData.length == 0) return;

            // Codecs are created on a player's first masked frame and reused, so each keeps its
            // state from frame to frame.
            OpusDecoder decoder = decoders.computeIfAbsent(playerId, k -> api.createDecoder());
            OpusEncoder encoder = encoders.computeIfAbsent(playerId,
                    k -> api.createEncoder(OpusEncoderMode.AUDIO));

            short[] pcm       = decoder.decode(opusData);
            short[] processed = effect.process(pcm);
            // The decoded samples pass through the effect and are then re-encoded in AUDIO mode.
            byte[] newOpus    = encoder.encode(processed);

            packet.setOpusEncodedData(newOpus);
        } catch (Exception ex) {
            plugin.getLogger().warning("Ошибка обработки голосовой маски: " + ex.getMessage());
        }
    }
}
