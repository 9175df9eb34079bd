/*
 * Adds an echo with a circular delay buffer. Each output sample is the input plus the scaled
 * sample stored one delay earlier. The buffer stores the input plus a fainter copy of that delayed
 * sample, so the repeats die away. The buffer and write position persist across frames until
 * reset.
 */
package ru.obvitro.plugin.effects;

import java.util.Arrays;

/**
 * Эффект "Эхо" — поток задержки с затуханием и микс сухого/мокрого сигнала.
 */
public class EchoEffect implements VoiceEffect {

    private static final int SAMPLE_RATE = 48000;

    private final int delaySamples;
    private final double feedback; // 0..1 — сколько сигнала возвращается в буфер
    private final double wetMix;   // 0..1 — доля "мокрого" (задержанного) сигнала

    private short[] buffer;
    private int writePos = 0;

    public EchoEffect() {
        this(0.30, 0.35, 0.50);
    }

    public EchoEffect(double delaySeconds, double feedback, double wetMix) {
        // The default 0.30 s at 48000 Hz gives a delay of 14400 samples.
        this.delaySamples = (int) (SAMPLE_RATE * delaySeconds);
        this.feedback = feedback;
        this.wetMix = wetMix;
        // Math.max keeps the buffer at one slot or more when a tiny delay rounds down to zero
        // samples.
        this.buffer = new short[Math.max(1, delaySamples)];
    }

    @Override
    public String id() {
        return "echo";
    }

    @Override
    public short[] process(short[] pcm) {
        short[] out = new short[pcm.length];
        for (int i = 0; i < pcm.length; i++) {
            // The slot is read before it is overwritten, so it holds the sample written
            // buffer.length samples ago.
            short delayed = buffer[writePos];
            double dry = pcm[i];
            double v = dry + delayed * wetMix;
            v = Math.max(-32000, Math.min(32000, v));
            out[i] = (short) v;

            // Пишем в буфер входной семпл плюс задержанный сигнал с затуханием
            double toStore = dry + delayed * feedback;
            // Each pass around the buffer scales the repeat by the feedback again: with 0.35, the
            // second echo is about 0.12 of the first sound.
            buffer[writePos] = (short) Math.max(-32000, Math.min(32000, toStore));

            // The modulo wraps the write position, which makes the array a ring.
            writePos = (writePos + 1) % buffer.length;
        }
        return out;
    }

    @Override
    public void reset() {
        Arrays.fill(buffer, (short) 0);
        writePos = 0;
    }
}
