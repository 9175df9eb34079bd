package ru.obvitro.plugin.effects;

/**
 * Эффект "Робот" — амплитудная модуляция на низкой частоте.
 * Голос становится "механическим" и теряет эмоции.
 */
public class RobotEffect implements VoiceEffect {

    private static final int SAMPLE_RATE = 48000;
    private static final double CARRIER_FREQ = 55.0;

    private double phase = 0;

    @Override
    public String id() {
        return "robot";
    }

    @Override
    public short[] process(short[] pcm) {
        short[] out = new short[pcm.length];
        double phaseInc = 2.0 * Math.PI * CARRIER_FREQ / SAMPLE_RATE;
        for (int i = 0; i < pcm.length; i++) {
            // Bit-crushing + ring modulation: грубое квантование +
            // умножение на прямоугольный каррьер.
            double carrier = Math.signum(Math.sin(phase));
            int v = (int) (pcm[i] * carrier);
            // Bit-crush: обнуляем 4 младших бита
            v = (v >> 4) << 4;
            // Ограничиваем диапазоном short
            if (v > Short.MAX_VALUE) v = Short.MAX_VALUE;
            if (v < Short.MIN_VALUE) v = Short.MIN_VALUE;
            out[i] = (short) v;
            phase += phaseInc;
            if (phase > 2 * Math.PI) phase -= 2 * Math.PI;
        }
        return out;
    }

    @Override
    public void reset() {
        phase = 0;
    }
}
