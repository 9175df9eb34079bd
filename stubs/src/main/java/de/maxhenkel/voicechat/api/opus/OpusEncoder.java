// Stand-in for the Simple Voice Chat API: holds only the members CustomVoiceSound and the console server call.
package de.maxhenkel.voicechat.api.opus;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusException;

import java.util.Arrays;

/** 48 kHz mono, 960-sample frames, encoded with Concentus. */
public class OpusEncoder {

    private final io.github.jaredmdobson.concentus.OpusEncoder encoder;

    public OpusEncoder(OpusEncoderMode mode) {
        try {
            encoder = new io.github.jaredmdobson.concentus.OpusEncoder(48000, 1,
                    OpusApplication.valueOf("OPUS_APPLICATION_" + mode.name()));
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] encode(short[] rawAudio) {
        byte[] out = new byte[1275];
        try {
            return Arrays.copyOf(out, encoder.encode(rawAudio, 0, rawAudio.length, out, 0, out.length));
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Concentus is pure Java and holds no native memory, so there is nothing to release. */
    public void close() {
    }
}
