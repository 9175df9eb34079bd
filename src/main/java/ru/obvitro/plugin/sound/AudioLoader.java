package ru.obvitro.plugin.sound;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Читает .wav файлы в формат, который хранит SoundEntry: mono, 48000 Hz, signed 16-bit.
 */
public final class AudioLoader {

    private static final AudioFormat FORMAT = new AudioFormat(48000, 16, 1, true, false);

    private AudioLoader() {}

    /**
     * Any PCM WAV is converted (sample rate, channels, bit depth); a file that is not a readable
     * WAV throws.
     */
    public static short[] loadWav(File file) throws IOException, UnsupportedAudioFileException {
        // The inner stream is in the file's own format; the outer one converts it to FORMAT. A
        // file with no such conversion throws.
        try (AudioInputStream in = AudioSystem.getAudioInputStream(FORMAT, AudioSystem.getAudioInputStream(file))) {
            byte[] bytes = in.readAllBytes();
            // Two bytes per sample, so an odd trailing byte is dropped. For example, 19200 bytes
            // give 9600 samples, which is 0.2 s.
            short[] pcm = new short[bytes.length / 2];
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
            return pcm;
        }
    }
}
