package ru.obvitro.plugin.effects;

/**
 * Эффект "Изменение тона" с регулируемым множителем.
 *
 * Реализован линейной интерполяцией по входной шкале ("resample-and-stretch") в скользящем окне
 * длиной в кадр, с плавным переходом между двумя точками чтения.
 */
public class PitchShiftEffect implements VoiceEffect {

    private final String id;
    private final double pitchFactor; // < 1.0 = ниже тон, > 1.0 = выше тон
    private double readPointer = 0;
    private short[] previous = new short[0];

    public PitchShiftEffect(String id, double pitchFactor) {
        this.id = id;
        this.pitchFactor = pitchFactor;
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public short[] process(short[] pcm) {
        int len = pcm.length;
        short[] out = new short[len];
        for (int i = 0; i < len; i++) {
            // The read position runs pitchFactor samples per output sample, carries over into the
            // next frame and stays within one frame behind the current sample. Where it jumps by a
            // frame, a second read half a frame away takes over, so the two fade into each other.
            if (readPointer > i) readPointer -= len;
            if (readPointer <= i - len) readPointer += len;
            double delay = i - readPointer;
            double fade = Math.abs(2 * delay / len - 1);
            // The cast truncates toward zero; the value stays in range because it lies between two
            // shorts.
            out[i] = (short) (read(pcm, readPointer) * (1 - fade)
                    + read(pcm, i - (delay + len / 2.0) % len) * fade);
            readPointer += pitchFactor;
        }
        readPointer -= len;
        previous = pcm.clone();
        return out;
    }

    private double read(short[] pcm, double srcPos) {
        int idx = (int) Math.floor(srcPos);
        double frac = srcPos - idx;
        short s1 = sample(pcm, idx);
        short s2 = sample(pcm, idx + 1);
        return s1 + (s2 - s1) * frac;
    }

    private short sample(short[] pcm, int idx) {
        if (idx < 0) return idx + previous.length < 0 ? 0 : previous[idx + previous.length];
        if (idx >= pcm.length) return pcm[pcm.length - 1];
        return pcm[idx];
    }

    @Override
    public void reset() {
        readPointer = 0;
        previous = new short[0];
    }
}
