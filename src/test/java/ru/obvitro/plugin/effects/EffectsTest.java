/*
 * Feeds hand-made PCM arrays straight into each effect's process method. Most tests check exact
 * samples, while the pitch shifters are judged by zero crossings and step size over fifty frames
 * of a tone.
 */
package ru.obvitro.plugin.effects;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EffectsTest {

    @Test
    void echoReturnsTheSignalAfter14400SamplesAtHalfLevel() {
        EchoEffect echo = new EchoEffect();
        // The array has 14401 samples so that index 14400, which is 0.3 s at 48000 Hz, exists; the
        // impulse must return there at half level and nowhere just before it.
        short[] impulse = new short[14401];
        impulse[0] = 10000;
        short[] out = echo.process(impulse);
        assertEquals(10000, out[0]);
        assertEquals(0, out[14399]);
        assertEquals(5000, out[14400]);
    }

    @Test
    void distortionAmplifiesQuietSamplesAndClipsLoudOnes() {
        short[] out = new DistortionEffect().process(new short[] {1000, 20000, 30000, -30000});
        // The tolerance is 1. Both 20000 and 30000 give 28800, so loud samples hit one ceiling,
        // and the negative sample mirrors it.
        assertEquals(12800, out[0], 1);
        assertEquals(28800, out[1], 1);
        assertEquals(out[1], out[2]);
        assertEquals(-out[2], out[3]);
    }

    @Test
    void reverseReturnsTheFrameBackwards() {
        assertArrayEquals(new short[] {3, 2, 1}, new ReverseEffect().process(new short[] {1, 2, 3}));
    }

    @Test
    void chipmunkAndDeepShiftASteadyToneWithoutJumpsAtFrameEdges() {
        for (double factor : new double[] {1.5, 0.7}) {
            PitchShiftEffect effect = new PitchShiftEffect("pitch", factor);
            int crossings = 0, maxStep = 0;
            short last = 0;
            // One second of a 200 Hz tone in 960-sample frames; the first two frames fill the window.
            for (int frame = 0; frame < 50; frame++) {
                short[] pcm = new short[960];
                for (int i = 0; i < 960; i++) {
                    pcm[i] = (short) (10000 * Math.sin(2 * Math.PI * 200 * (frame * 960 + i) / 48000));
                }
                for (short s : effect.process(pcm)) {
                    // Frames 0 and 1 are skipped, so 48 of the 50 frames count toward the expected
                    // 400 × factor × 48/50 crossings.
                    if (frame >= 2 && (s < 0) != (last < 0)) crossings++;
                    if (frame >= 2) maxStep = Math.max(maxStep, Math.abs(s - last));
                    last = s;
                }
            }
            // 400 zero crossings a second become 400 * factor, and no step is steeper than the shifted tone.
            assertEquals(400 * factor * 48 / 50, crossings, 5);
            // The steepest step of a sine is 2π·f·A/48000 per sample; for factor 1.5 that is
            // 2π·300·10000/48000 ≈ 393, plus 50 of slack.
            assertTrue(maxStep < 2 * Math.PI * 200 * factor * 10000 / 48000 + 50, "step " + maxStep);
        }
    }

    @Test
    void robotQuantisesToSixteenStepsAndFlipsWithItsCarrier() {
        short[] constant = new short[1000];
        java.util.Arrays.fill(constant, (short) 1001);
        short[] out = new RobotEffect().process(constant);
        // 55 Hz square carrier: positive for the first half period (436 samples), then negative.
        assertEquals(992, out[1]);
        assertEquals(-1008, out[600]);
    }
}
