/*
 * Makes a voice sound alien by blending a pitched-up copy of each frame with the original. A 700
 * Hz sine then varies the volume, and its phase carries from one frame to the next.
 */
package ru.obvitro.plugin.effects;

/**
 * Эффект "Пришелец" — высокочастотная AM модуляция + лёгкий pitch shift.
 */
public class AlienEffect implements VoiceEffect {

    private static final int SAMPLE_RATE = 48000;
    private static final double CARRIER_FREQ = 700.0;
    /**
     * The detuner keeps its own state across frames and is reset along with this effect.
     */
    private final PitchShiftEffect detune = new PitchShiftEffect("alien-detune", 1.12);
    private double phase = 0;

    @Override
    public String id() {
        return "alien";
    }

    @Override
    public short[] process(short[] pcm) {
        short[] detuned = detune.process(pcm);
        short[] out = new short[pcm.length];
        // 2π × 700 / 48000 gives about 0.0916 radians per sample.
        double phaseInc = 2.0 * Math.PI * CARRIER_FREQ / SAMPLE_RATE;
        for (int i = 0; i < pcm.length; i++) {
            // The weights add up to 1, so the blend alone never grows louder than its inputs.
            double mixed = detuned[i] * 0.45 + pcm[i] * 0.55;
            // The gain swings between 0.85 and 1.15, so a loud sample can be pushed past the short
            // range.
            double mod = 1.0 + 0.15 * Math.sin(phase); // Лёгкий тремоло-эффект
            double v = mixed * mod;
            // This clamp keeps the 1.15 peak gain from overflowing the short cast.
            v = Math.max(-32000, Math.min(32000, v));
            out[i] = (short) v;
            phase += phaseInc;
            // The phase is wrapped to keep it small, since it persists across every frame until
            // reset.
            if (phase > 2 * Math.PI) phase -= 2 * Math.PI;
        }
        return out;
    }

    @Override
    public void reset() {
        phase = 0;
        detune.reset();
    }
}
