/*
 * Builds a new array with the frame's samples in reverse order and leaves the input unchanged, so
 * {1, 2, 3} becomes {3, 2, 1}.
 */
package ru.obvitro.plugin.effects;

/**
 * Эффект "Реверс" — каждый кадр проигрывается задом наперёд.
 */
public class ReverseEffect implements VoiceEffect {

    @Override
    public String id() {
        return "reverse";
    }

    @Override
    public short[] process(short[] pcm) {
        short[] out = new short[pcm.length];
        for (int i = 0; i < pcm.length; i++) {
            out[i] = pcm[pcm.length - 1 - i];
        }
        return out;
    }
}
