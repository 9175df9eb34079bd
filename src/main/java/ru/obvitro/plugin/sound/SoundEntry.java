/*
 * Holds one named sound as 16-bit mono samples at 48000 Hz and derives its length in seconds from
 * the sample count.
 */
package ru.obvitro.plugin.sound;

public class SoundEntry {

    private final String name;
    private final short[] pcm; // mono, 48000 Hz

    public SoundEntry(String name, short[] pcm) {
        this.name = name;
        this.pcm = pcm;
    }

    public String getName() {
        return name;
    }

    public short[] getPcm() {
        return pcm;
    }

    /**
     * Длительность звука в секундах.
     */
    public double getDurationSeconds() {
        // The 48000.0 literal forces floating division, so 72000 samples give 1.5 seconds rather
        // than 1.
        return pcm.length / 48000.0;
    }
}
