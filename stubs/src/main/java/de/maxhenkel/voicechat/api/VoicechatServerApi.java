// Stand-in for the Simple Voice Chat API: holds only the members CustomVoiceSound and the console server call.
package de.maxhenkel.voicechat.api;

import java.util.UUID;
import java.util.function.Supplier;

import de.maxhenkel.voicechat.api.audiochannel.AudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.AudioPlayer;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.StaticAudioChannel;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoderMode;

public interface VoicechatServerApi extends VoicechatApi {
    OpusEncoder createEncoder(OpusEncoderMode mode);
    OpusDecoder createDecoder();
    AudioPlayer createAudioPlayer(AudioChannel channel, OpusEncoder encoder, Supplier<short[]> audioSupplier);
    LocationalAudioChannel createLocationalAudioChannel(UUID channelId, ServerLevel level, Position initialPosition);
    StaticAudioChannel createStaticAudioChannel(UUID channelId, ServerLevel level, VoicechatConnection connection);
    ServerLevel fromServerLevel(Object serverLevel);
    Position createPosition(double x, double y, double z);
    ServerPlayer fromServerPlayer(Object serverPlayer);
    /** Null for a player without the voice chat client. */
    VoicechatConnection getConnectionOf(ServerPlayer player);
}
