/*
 * Muffles a voice with a one-pole low-pass filter, then slowly varies its volume with a 3.5 Hz
 * sine. The filter output and the phase both carry across frames.
 */
package ru.obvitro.plugin.effects;

/**
 * Эффект "Под водой" — приглушает высокие частоты и лёгкое bubble-модуляция.
 */
public class UnderwaterEffect implements VoiceEffect {

    private static final int SAMPLE_RATE = 48000;
    /**
     * Each sample moves the filter output 12% of the way toward the input, which strongly smooths
     * fast changes.
     */
    private static final double LP_ALPHA = 0.12;        // 1-й порядок LP
    private static final double WOBBLE_FREQ = 3.5;

    private double lpPrevOut = 0;
    private double phase = 0;

    @Override
    public String id() {
        return "underwater";
    }

    @Override
    public short[] process(short[] pcm) {
        short[] out = new short[pcm.length];
        // 2π × 3.5 / 48000 gives about 0.00046 radians per sample, so one wobble spans about 13700
        // samples.
        double phaseInc = 2.0 * Math.PI * WOBBLE_FREQ / SAMPLE_RATE;
        for (int i = 0; i < pcm.length; i++) {
            // НЧ-фильтр, затем медленная "пузырчатая" модуляция громкости
            lpPrevOut += LP_ALPHA * (pcm[i] - lpPrevOut);
            // The gain moves between 0.70 and 1.00, so this stage only ever makes the sound
            // quieter.
            double wobble = 0.85 + 0.15 * Math.sin(phase);
            double v = lpPrevOut * wobble;
            v = Math.max(-32000, Math.min(32000, v));
            out[i] = (short) v;
            phase += phaseInc;
            if (phase > 2 * Math.PI) phase -= 2 * Math.PI;
        }
        return out;
    }

    @Override
    public void reset() {
        // Both the filter memory and the phase must be cleared, or the next voice would start with
        // leftover sound.
        lpPrevOut = 0;
        phase = 0;
    }
}
