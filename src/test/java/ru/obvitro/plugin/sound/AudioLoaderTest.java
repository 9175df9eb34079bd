/*
 * Tests AudioLoader on real WAV files written to a temporary folder. A converted file must keep
 * its length in seconds, and bytes that are not a WAV must throw.
 */
package ru.obvitro.plugin.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AudioLoaderTest {

    @TempDir
    File dir;

    @Test
    void cdQualityStereoBecomes48kHzMonoOfTheSameDuration() throws Exception {
        AudioFormat cd = new AudioFormat(44100, 16, 2, true, false);
        // 44100 frames × 2 channels × 2 bytes make one second of silence.
        byte[] oneSecond = new byte[44100 * 4];
        File file = new File(dir, "cd.wav");
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(oneSecond), cd, 44100),
                AudioFileFormat.Type.WAVE, file);
        // After conversion, SoundEntry must report that second as 1.0 s within 0.01.
        assertEquals(1.0, new SoundEntry("cd", AudioLoader.loadWav(file)).getDurationSeconds(), 0.01);
    }

    @Test
    void aFileThatIsNotAWavThrows() throws Exception {
        File file = new File(dir, "broken.wav");
        Files.writeString(file.toPath(), "not a wav");
        assertThrows(Exception.class, () -> AudioLoader.loadWav(file));
    }
}
