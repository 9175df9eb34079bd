// Stand-in for the Simple Voice Chat API: holds only the members CustomVoiceSound and the console server call.
package de.maxhenkel.voicechat.api.opus;

import io.github.jaredmdobson.concentus.OpusException;

import java.util.Arrays;

/** 48 kHz mono, 960-sample frames, decoded with Concentus. */
public class OpusDecoder {

    private final io.github.jaredmdobson.concentus.OpusDecoder decoder;

    public OpusDecoder() {
        try {
            decoder = new io.github.jaredmdobson.concentus.OpusDecoder(48000, 1);
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }

    public short[] decode(byte[] data) {
        short[] out = new short[960];
        try {
            return Arrays.copyOf(out, decoder.decode(data, 0, data.length, out, 0, out.length, false));
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Concentus is pure Java and holds no native memory, so there is nothing to release. */
    public void close() {
    }
}
