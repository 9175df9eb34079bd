// Stand-in for the Simple Voice Chat API: holds only the members CustomVoiceSound and the console server call.
package de.maxhenkel.voicechat.api.audiochannel;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import de.maxhenkel.voicechat.api.opus.OpusEncoder;

/** Pulls one 20 ms frame every 20 ms, encodes it and delivers it to the channel's listeners. */
public class AudioPlayer {

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "voicechat-audio");
        thread.setDaemon(true);
        return thread;
    });

    private final AudioChannel channel;
    private final OpusEncoder encoder;
    private final Supplier<short[]> audioSupplier;
    private final Consumer<String> report;
    private final Set<String> heardBy = new TreeSet<>();
    private ScheduledFuture<?> task;
    private int frames, bytes, peak;
    private boolean ended;

    public AudioPlayer(AudioChannel channel, OpusEncoder encoder, Supplier<short[]> audioSupplier,
                       Consumer<String> report) {
        this.channel = channel;
        this.encoder = encoder;
        this.audioSupplier = audioSupplier;
        this.report = report;
    }

    public synchronized void startPlaying() {
        task = TIMER.scheduleAtFixedRate(this::nextFrame, 0, 20, TimeUnit.MILLISECONDS);
    }

    public void stopPlaying() {
        end("stopped");
    }

    private synchronized void nextFrame() {
        if (ended) return;
        short[] frame = audioSupplier.get();
        if (frame == null) {
            end("finished");
            return;
        }
        byte[] packet = encoder.encode(frame);
        for (short sample : frame) peak = Math.max(peak, Math.abs(sample));
        frames++;
        // This stub sends nothing: it only records listener names and counts bytes, while the real
        // Simple Voice Chat player sends each encoded frame through the channel.
        for (String listener : channel.getListeners()) {
            heardBy.add(listener);
            bytes += packet.length;
        }
    }

    private synchronized void end(String how) {
        if (ended) return;
        ended = true;
        task.cancel(false);
        report.accept("[voicechat] " + channel.getClass().getSimpleName() + " heard by " + heardBy
                + ": " + frames + " frames, " + bytes + " Opus bytes delivered, peak " + peak + ", " + how);
    }
}
