package ru.obvitro.plugin.effects;

import java.util.Random;

/**
 * Эффект "Радио/переговорник".
 *
 * Что делаем:
 *  1) Полосовой фильтр (узкая "телефонная" полоса).
 *  2) Лёгкий шум - имитируем радио-помеху.
 *  3) Усиление и ограничение амплитуды.
 */
public class RadioEffect implements VoiceEffect {

    private final Random random = new Random();

    // Полосовой фильтр из двух IIR-фильтров 1-го порядка: HP и LP.
    private double hpPrevIn = 0.0;
    private double hpPrevOut = 0.0;

    private double lpPrevOut = 0.0;

    private static final double HP_ALPHA = 0.94;
    private static final double LP_ALPHA = 0.35;

    @Override
    public String id() {
        return "radio";
    }

    @Override
    public short[] process(short[] pcm) {
        short[] out = new short[pcm.length];
        for (int i = 0; i < pcm.length; i++) {
            double x = pcm[i];

            // HP фильтр
            double hp = HP_ALPHA * (hpPrevOut + x - hpPrevIn);
            hpPrevIn = x;
            hpPrevOut = hp;

            // LP фильтр
            double lp = lpPrevOut + LP_ALPHA * (hp - lpPrevOut);
            lpPrevOut = lp;

            // Добавим лёгкий шум для радио-эффекта
            double noise = (random.nextDouble() - 0.5) * 400.0;
            double v = lp * 1.6 + noise;
            v = Math.max(-32000, Math.min(32000, v));
            out[i] = (short) v;
        }
        return out;
    }

    @Override
    public void reset() {
        hpPrevIn = 0;
        hpPrevOut = 0;
        lpPrevOut = 0;
    }
}
