/*
 * Drives the whole plugin through a ConsoleServer rooted in a temporary folder, typing commands as
 * the console or, after "as", as a named player. Each test writes tones into the plugin's sounds
 * folder, calls start to enable the plugin and join three players, and then compares what run
 * captures. Playback reports arrive later from a timer thread, so await polls the same buffer
 * instead of reading it once. After each test, any playback still running is stopped before the
 * server is stopped.
 */
package ru.obvitro.plugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import ru.obvitro.plugin.sound.SoundManager;
import ru.obvitro.plugin.svc.VoiceEffectHandler;
import standin.ConsoleServer;

/** Each job run through the console server as an admin would type it. */
class ConsoleJobsTest {

    /**
     * JUnit makes a fresh folder for each test, so config, sounds and voice files never carry over
     * between tests.
     */
    @TempDir
    File dir;

    /**
     * run clears this buffer and then fills it, and await only reads it; every reply and every
     * playback report lands here.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private ConsoleServer server;

    private File sound(String name) {
        // The folder is created here so that tones can be written before start enables the plugin,
        // which then finds them on its first load.
        File folder = new File(dir, "plugins/CustomVoiceSound/sounds");
        folder.mkdirs();
        return new File(folder, name + ".wav");
    }

    private static short[] sine(int samples, int amplitude, int hertz) {
        short[] pcm = new short[samples];
        // Samples are taken at 48000 Hz. At 1200 Hz a cycle is 40 samples, so sample 10 falls on
        // sin(π/2) and the cast gives exactly the amplitude.
        for (int i = 0; i < pcm.length; i++) pcm[i] = (short) (amplitude * Math.sin(2 * Math.PI * hertz * i / 48000));
        return pcm;
    }

    /** A tone of 0.2 s whose peak is exactly 10000. */
    private void addTone(String name) throws Exception {
        // 9600 samples at 48000 Hz last 0.2 s, which the tests expect to see as 10 frames of 960
        // samples with a peak of 10000.
        ConsoleServer.writeWav(sound(name), sine(9600, 10000, 1200));
    }

    /** Starts the server with Alex (op), Bob (op, no voice chat client) and Cid (not op). */
    private void start(boolean voicechat) throws Exception {
        // Autoflush puts each reply in the buffer as soon as it is printed.
        server = new ConsoleServer(dir, new PrintStream(console, true, StandardCharsets.UTF_8));
        server.start(voicechat);
        run("join Alex op", "join Bob op novoice", "join Cid");
    }

    private String run(String... lines) throws Exception {
        // The buffer is cleared first, so the returned text holds only this batch, and a later
        // await waits for reports made after it.
        console.reset();
        for (String line : lines) server.run(line);
        return console.toString(StandardCharsets.UTF_8);
    }

    /** Waits for the console to show the text, then returns all it shows. */
    private String await(String text) throws Exception {
        // Polls every 20 ms for up to 250 tries, about 5 s. On timeout it still returns the
        // buffer, so the caller's assertion fails rather than this method.
        for (int i = 0; i < 250 && !console.toString(StandardCharsets.UTF_8).contains(text); i++) Thread.sleep(20);
        return console.toString(StandardCharsets.UTF_8);
    }

    @AfterEach
    void stop() throws Exception {
        // Ends any playback the test left running before the server stops.
        server.run("customsound stop");
        assertFalse(server.run("stop"));
    }

    @Test
    void enableWritesConfigLoadsSoundsAndConnects() throws Exception {
        addTone("beep");
        start(true);
        assertTrue(new File(dir, "plugins/CustomVoiceSound/config.yml").exists());
        // The tone was written before start, so the count of 1 comes from the load done on enable.
        assertEquals("Simple Voice Chat API: connected.\nSounds loaded: 1\n", run("customsound status"));
        assertTrue(run("voicemask").startsWith("/voicemask <player>"));
    }

    @Test
    void withoutVoiceChatThePluginDisablesItself() throws Exception {
        List<LogRecord> severe = new ArrayList<>();
        Handler handler = new Handler() {
            // Only SEVERE records are kept, so the first one must be the missing-plugin message.
            @Override public void publish(LogRecord record) { if (record.getLevel() == Level.SEVERE) severe.add(record); }
            @Override public void flush() {}
            @Override public void close() {}
        };
        Logger.getLogger("CustomVoiceSound").addHandler(handler);
        try {
            start(false);
        } finally {
            // The handler is removed in finally so that it does not outlive this test if start
            // throws.
            Logger.getLogger("CustomVoiceSound").removeHandler(handler);
        }
        assertTrue(severe.get(0).getMessage().startsWith("Simple Voice Chat plugin not found!"));
        // Even when disabled, the plugin has already made its sounds folder and still answers
        // commands with a notice.
        assertTrue(new File(dir, "plugins/CustomVoiceSound/sounds").isDirectory());
        assertTrue(run("customsound list").contains("plugin is disabled"));
    }

    @Test
    void reloadRereadsLanguageAndSounds() throws Exception {
        start(true);
        // The tone is added after start, so the count of 1 shows that reload rereads the folder,
        // and the Russian replies show it rereads the language.
        addTone("beep");
        File config = new File(dir, "plugins/CustomVoiceSound/config.yml");
        Files.writeString(config.toPath(), "language: ru\n");
        assertEquals("Звуки перезагружены: 1\n", run("customsound reload"));
        assertEquals("[Cid] Недостаточно прав.\n", run("as Cid customsound list"));
    }

    @Test
    void loadReadsOneWavAndReportsMissingOrCorruptFiles() throws Exception {
        start(true);
        addTone("beep");
        Files.writeString(sound("broken").toPath(), "not a wav");
        assertEquals("Usage: /customsound load <filename_without_.wav>\n", run("customsound load"));
        // A missing file and a file that is not a WAV both get the same "not found" reply.
        assertTrue(run("customsound load missing").startsWith("File plugins/CustomVoiceSound/sounds/missing.wav not found"));
        assertTrue(run("customsound load broken").startsWith("File plugins/CustomVoiceSound/sounds/broken.wav not found"));
        assertEquals("Sound 'beep' loaded.\n", run("customsound load beep"));
    }

    @Test
    void listShowsEachSoundWithItsDuration() throws Exception {
        start(true);
        // The server starts before any tone exists, so nothing is loaded until the load command
        // below.
        assertTrue(run("customsound list").startsWith("No sounds loaded."));
        addTone("beep");
        run("customsound load beep");
        assertEquals("Loaded sounds:\n - beep (0.2s)\n", run("customsound list"));
    }

    @Test
    void statusCountsLoadedSounds() throws Exception {
        start(true);
        assertEquals("Simple Voice Chat API: connected.\nSounds loaded: 0\n", run("customsound status"));
    }

    @Test
    void playToAllReachesVoiceConnectedPlayersAtTheGivenVolume() throws Exception {
        addTone("beep");
        start(true);
        // The count is 2/3 because Bob has no voice chat client, so only Alex and Cid get a
        // playback.
        assertTrue(run("customsound play beep @a").startsWith("Sound 'beep' sent to 2/3 players"));
        // Waits for Cid's report and then checks Alex's: 9600 samples make 10 frames of 960.
        assertTrue(await("heard by [Cid]").contains("heard by [Alex]: 10 frames"));
        assertTrue(console.toString(StandardCharsets.UTF_8).contains("peak 10000, finished"));
        // run clears the buffer, so the await below waits for the new reports, in which volume 0.5
        // halves the peak from 10000 to 5000.
        run("customsound play beep @a 0.5");
        assertTrue(await("heard by [Cid]").contains("peak 5000, finished"));
    }

    @Test
    void playToSelfNeedsAPlayer() throws Exception {
        addTone("beep");
        start(true);
        // The console is not a player, so @s is refused; run as Alex, it plays on a static channel
        // to him alone.
        assertEquals("@s can only be used in-game.\n", run("customsound play beep @s"));
        assertTrue(run("as Alex customsound play beep @s").startsWith("[Alex] Sound played to you."));
        assertTrue(await("finished").contains("StaticAudioChannel heard by [Alex]"));
    }

    @Test
    void playHereUsesALocationalChannelAtThePlayer() throws Exception {
        addTone("beep");
        start(true);
        assertEquals("This target can only be used in-game.\n", run("customsound play beep @location"));
        run("as Alex customsound play beep @here");
        // @here plays on a locational channel at Alex; Cid hears it, and Bob is absent because he
        // has no voice chat client.
        assertTrue(await("finished").contains("LocationalAudioChannel heard by [Alex, Cid]: 10 frames"));
    }

    @Test
    void playToOnePlayerReportsEachFailure() throws Exception {
        addTone("beep");
        start(true);
        assertEquals("Sound 'beep' played to player Cid.\n", run("customsound play beep Cid"));
        assertTrue(await("finished").contains("StaticAudioChannel heard by [Cid]"));
        assertEquals("Player 'Zed' not found.\n", run("customsound play beep Zed"));
        // Bob is online but has no voice chat connection, so he gets a failure reply rather than
        // "not found".
        assertTrue(run("customsound play beep Bob").startsWith("Could not play sound to player Bob"));
        assertTrue(run("customsound play nope Cid").startsWith("Sound 'nope' not found."));
    }

    @Test
    void stopEndsPlayingSounds() throws Exception {
        addTone("beep");
        addTone("boop");
        start(true);
        assertEquals("Nothing is playing right now.\n", run("customsound stop"));
        assertEquals("Sound 'beep' is not currently playing.\n", run("customsound stop beep"));
        // beep to @a starts two playbacks, for Alex and Cid, and boop starts one. Stopping beep
        // ends those two, whose reports end in "stopped", and leaves boop for the final stop.
        run("customsound play beep @a", "customsound play boop Alex");
        assertTrue(run("customsound stop beep").endsWith("stopped\nStopped sound 'beep' (2 playback(s)).\n"));
        assertTrue(run("customsound stop").endsWith("stopped\nStopped 1 playing sound(s).\n"));
    }

    @Test
    void voiceMasksChangeOnlyTheMaskedPlayersPackets() throws Exception {
        start(true);
        File spoken = new File(dir, "speech.wav");
        // 4800 samples of a 300 Hz tone make 5 frames of 960; voice-Alex.wav is compared before
        // and after each mask.
        ConsoleServer.writeWav(spoken, sine(4800, 8000, 300));
        File heard = new File(dir, "voice-Alex.wav");
        assertTrue(run("talk Alex " + spoken).startsWith("Alex sent 5 voice frames"));
        byte[] plain = Files.readAllBytes(heard.toPath());
        for (String effect : List.of("robot", "chipmunk", "deep", "radio", "alien", "echo", "reverse", "underwater", "distortion")) {
            assertEquals("Mask '" + effect + "' applied to Alex.\n", run("voicemask Alex " + effect));
            run("talk Alex " + spoken);
            // Every effect must change the bytes, and the effect name serves as the failure
            // message.
            assertFalse(java.util.Arrays.equals(plain, Files.readAllBytes(heard.toPath())), effect);
        }
        assertEquals("Voice mask removed from Alex.\n", run("voicemask Alex off"));
        run("talk Alex " + spoken);
        // With the mask off, the bytes match the unmasked run exactly.
        assertArrayEquals(plain, Files.readAllBytes(heard.toPath()));
        assertEquals("Bob is not connected to voice chat.\n", run("talk Bob " + spoken));
        assertTrue(run("voicemask Alex sing").startsWith("Unknown effect. Available: robot, chipmunk"));
        assertEquals("Player 'Zed' not found or offline.\n", run("voicemask Zed robot"));
        assertTrue(run("voicemask Alex").startsWith("/voicemask <player> <robot|chipmunk|"));
    }

    @Test
    void tabCompletesByTypedPrefix() throws Exception {
        // The capital B shows that matching ignores case while completions keep the file's own
        // spelling.
        addTone("Beep");
        start(true);
        assertEquals("[play]\n", run("tab customsound P"));
        assertEquals("[Beep]\n", run("tab customsound load b"));
        assertEquals("[Beep]\n", run("tab customsound stop "));
        // Targets come first in their fixed order, then all online players, including Bob.
        assertEquals("[@a, @s, @here, @location, Alex, Bob, Cid]\n", run("tab customsound play beep "));
        assertEquals("[]\n", run("tab customsound list x"));
        assertEquals("[Alex]\n", run("tab voicemask a"));
        assertEquals("[deep, distortion]\n", run("tab voicemask Alex d"));
    }

    @Test
    void playersWithoutAdminAreRefused() throws Exception {
        start(true);
        // Cid joined without op, so both commands refuse him.
        assertEquals("[Cid] You don't have permission to do that.\n", run("as Cid customsound status"));
        assertEquals("[Cid] You don't have permission to do that.\n", run("as Cid voicemask Alex robot"));
    }

    @Test
    void otherPluginsUseTheSoundManagerAndEffectHandler() throws Exception {
        addTone("beep");
        start(true);
        SoundManager sounds = CustomVoiceSoundPlugin.getInstance().getSoundManager();
        LocationalAudioChannel channel = sounds.createLocationalChannel(Bukkit.getPlayerExact("Alex").getLocation());
        sounds.streamThroughChannel(channel, sounds.get("beep"), 1.0, true, "beep", null);
        // The tone lasts 0.2 s, yet the test expects a playback still active after 0.4 s.
        Thread.sleep(400);
        assertTrue(sounds.hasActivePlaybacks());
        UUID alex = Bukkit.getPlayerExact("Alex").getUniqueId();
        sounds.playToPlayer("beep", Bukkit.getPlayerExact("Alex"), 1.0);
        sounds.playToPlayer("beep", Bukkit.getPlayerExact("Cid"), 1.0);
        // Only Alex's playToPlayer playback matches both the name and his UUID; stopAll then ends
        // Cid's playback and the locational one.
        assertEquals(1, sounds.stop("beep", alex));
        assertEquals(2, sounds.stopAll());
        assertFalse(sounds.hasActivePlaybacks());
        // The regex accepts 11 to 29 frames, more than the 10 frames of one pass of the tone.
        assertTrue(await("LocationalAudioChannel").matches("(?s).*LocationalAudioChannel heard by \\[Alex, Cid]: (2\\d|1[1-9]) frames.*"));

        VoiceEffectHandler masks = CustomVoiceSoundPlugin.getInstance().getEffectHandler();
        // The mask is stored as "echo" in lower case, and the unknown "sing" leaves it in place.
        masks.setMask(alex, "ECHO");
        masks.setMask(alex, "sing");
        assertEquals("echo", masks.getActiveMaskId(alex));
        // Passing null removes the mask, after which the id is null as well.
        masks.setMask(alex, null);
        assertFalse(masks.hasMask(alex));
        assertNull(masks.getActiveMaskId(alex));
    }
}
