package ru.obvitro.plugin.effects;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EffectsTest {

    @Test
    void echoReturnsTheSignalAfter14400SamplesAtHalfLevel() {
        EchoEffect echo = new EchoEffect();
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
    void chipmunkAndDeepReadTheInputAtTheirPitchFactors() {
        short[] ramp = new short[100];
        for (int i = 0; i < ramp.length; i++) ramp[i] = (short) (i * 100);
        // Output sample i interpolates the input at i * factor.
        assertEquals(1500, new PitchShiftEffect("chipmunk", 1.5).process(ramp)[10]);
        assertEquals(700, new PitchShiftEffect("deep", 0.7).process(ramp)[10]);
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
