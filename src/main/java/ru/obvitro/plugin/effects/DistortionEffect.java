package ru.obvitro.plugin.effects;

/**
 * Эффект "Искажение" — жёсткое ограничение (hard clipping).
 * Усиливаем сигнал и режем пики — получается гнусавый хриплый искажённый вокал.
 */
public class DistortionEffect implements VoiceEffect {

    private static final double GAIN = 4.0;
    private static final double CLIP = 9000.0;

    @Override
    public String id() {
        return "distortion";
    }

    @Override
    public short[] process(short[] pcm) {
        short[] out = new short[pcm.length];
        for (int i = 0; i < pcm.length; i++) {
            // Gain 4 then a clip at 9000 means any input above 2250 is flattened. The level is
            // then restored by about 3.2: 9000 * 3.2 = 28800, which stays under the 32000 clamp.
            double v = pcm[i] * GAIN;
            v = Math.max(-CLIP, Math.min(CLIP, v)); // Hard clip
            v = v * 3.1999999999999997;             // Восстанавливаем уровень
            v = Math.max(-32000, Math.min(32000, v));
            out[i] = (short) v;
        }
        return out;
    }
}
