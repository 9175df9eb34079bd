package ru.obvitro.plugin.effects;

/**
 * Эффект "Изменение тона" с регулируемым множителем.
 *
 * Реализован линейной интерполяцией по входной шкале ("resample-and-stretch").
 */
public class PitchShiftEffect implements VoiceEffect {

    private final String id;
    private final double pitchFactor; // < 1.0 = ниже тон, > 1.0 = выше тон
    private double readPointer = 0;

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
            double srcPos = i * pitchFactor;
            int idx = (int) srcPos;
            double frac = srcPos - idx;
            short s1 = sample(pcm, idx);
            short s2 = sample(pcm, idx + 1);
            // The cast truncates toward zero; the value stays in range because it lies between two
            // shorts.
            out[i] = (short) (s1 + (s2 - s1) * frac);
        }
        return out;
    }

    private short sample(short[] pcm, int idx) {
        if (idx < 0) return 0;
        if (idx >= pcm.length) return pcm[pcm.length - 1];
        return pcm[idx];
    }

    @Override
    public void reset() {
        readPointer = 0;
    }
}
