// Stand-in for the Minecraft server and the Simple Voice Chat plug-in, for running CustomVoiceSound here.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import de.maxhenkel.voicechat.api.BukkitVoicechatService;
import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.ServerLevel;
import de.maxhenkel.voicechat.api.ServerPlayer;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.AudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.AudioPlayer;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.StaticAudioChannel;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoderMode;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

/**
 * Loads the plug-in named by plugin.yml from the server folder's plugins/, then reads console lines:
 * join NAME [op] [novoice], as NAME COMMAND ARGS..., tab LINE, talk NAME FILE.wav, stop, or a command.
 */
public class ConsoleServer extends Server implements VoicechatServerApi {

    /** What voice chat carries: 48 kHz mono signed 16-bit, in 960-sample frames. */
    private static final AudioFormat VOICE = new AudioFormat(48000, 16, 1, true, false);

    private final World world = new World("world");
    private final File dir;
    private final PrintStream out;
    /** Players with the voice chat client connected. */
    private final Set<UUID> voice = ConcurrentHashMap.newKeySet();
    private final CommandSender console = new CommandSender() {
        // Console output has colour codes stripped here, where a Bukkit console would render them
        // as colours.
        @Override public void sendMessage(String message) { out.println(plain(message)); }
        @Override public boolean hasPermission(String name) { return true; }
    };
    private JavaPlugin plugin;
    private BukkitVoicechatService service;

    public ConsoleServer(File dir, PrintStream out) {
        this.dir = dir;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        boolean voicechat = args.length == 0 || !args[0].equals("--no-voicechat");
        int folder = voicechat ? 0 : 1;
        ConsoleServer server = new ConsoleServer(new File(args.length > folder ? args[folder] : "server"), System.out);
        server.start(voicechat);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); ; line = in.readLine()) {
            try {
                if (!server.run(line == null ? "stop" : line)) return;
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
        }
    }

    /** Loads and enables the plug-in; without voice chat there is no voicechat plug-in nor its service. */
    public void start(boolean voicechat) throws Exception {
        Map<String, Object> description;
        try (InputStream in = ConsoleServer.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(dir, "plugins/" + name));
        for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put(command.toString().toLowerCase(), new PluginCommand(command.toString(), plugin));
        }
        Bukkit.setServer(this);
        getPluginManager().addPlugin(plugin);
        if (voicechat) {
            // The voicechat plug-in is registered but never enabled in this stub, so its isEnabled
            // stays false, unlike a real server, where the running Simple Voice Chat plug-in
            // reports enabled.
            getPluginManager().addPlugin(new Plugin("voicechat"));
            service = new BukkitVoicechatService(this);
            getServicesManager().register(BukkitVoicechatService.class, service);
        }
        plugin.onLoad();
        getPluginManager().enablePlugin(plugin);
        if (service != null) service.fire(new VoicechatServerStartedEvent(this));
        out.println("Server started in " + dir + (voicechat ? "" : " without voice chat") + ".");
    }

    /** Runs one console line; false once the server has stopped. */
    public boolean run(String line) throws Exception {
        String[] words = line.trim().split("\\s+", 3);
        switch (words[0]) {
            case "" -> { }
            case "stop" -> {
                getPluginManager().disablePlugin(plugin);
                return false;
            }
            case "join" -> join(line.trim().split("\\s+"));
            case "as" -> {
                Player player = getPlayerExact(words[1]);
                if (player == null) out.println("No player " + words[1] + " is online.");
                else dispatch(player, words[2]);
            }
            case "tab" -> tab(line.substring(line.indexOf("tab") + 4).replaceFirst("^/", ""));
            case "talk" -> talk(words[1], new File(words[2]));
            default -> dispatch(console, line.trim());
        }
        return true;
    }

    private void join(String[] words) {
        List<String> flags = Arrays.asList(words);
        Player player = new Gamer(words[1], flags.contains("op"));
        players.put(words[1].toLowerCase(), player);
        if (!flags.contains("novoice")) voice.add(player.getUniqueId());
        out.println(words[1] + " joined the game" + (flags.contains("novoice") ? " without voice chat." : "."));
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) sender.sendMessage("Unknown command. Type \"/help\" for help.");
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void tab(String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        out.println(words.length < 2 || command == null ? List.of()
                : command.tabComplete(console, words[0], Arrays.copyOfRange(words, 1, words.length)));
    }

    /** The player speaks the file; what listeners hear after the plug-in's handlers goes to DIR/voice-NAME.wav. */
    private void talk(String name, File file) throws Exception {
        Player player = getPlayerExact(name);
        VoicechatConnection connection = player == null || service == null ? null
                : getConnectionOf(fromServerPlayer(player));
        if (connection == null) {
            out.println(name + " is not connected to voice chat.");
            return;
        }
        byte[] bytes;
        try (AudioInputStream in = AudioSystem.getAudioInputStream(VOICE, AudioSystem.getAudioInputStream(file))) {
            bytes = in.readAllBytes();
        }
        short[] spoken = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(spoken);
        int frames = (spoken.length + 959) / 960;
        short[] heard = new short[frames * 960];
        OpusEncoder encoder = createEncoder(OpusEncoderMode.AUDIO);
        OpusDecoder decoder = createDecoder();
        for (int i = 0; i < frames; i++) {
            MicrophonePacket packet = new MicrophonePacket(encoder.encode(Arrays.copyOfRange(spoken, i * 960, i * 960 + 960)));
            service.fire(new MicrophonePacketEvent(connection, packet));
            short[] decoded = decoder.decode(packet.getOpusEncodedData());
            System.arraycopy(decoded, 0, heard, i * 960, decoded.length);
        }
        File target = new File(dir, "voice-" + name + ".wav");
        writeWav(target, heard);
        out.println(name + " sent " + frames + " voice frames; listeners heard " + target);
    }

    /** Writes 48 kHz mono 16-bit samples as a WAV file. */
    public static void writeWav(File file, short[] pcm) throws IOException {
        ByteBuffer bytes = ByteBuffer.allocate(pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asShortBuffer().put(pcm);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(bytes.array()), VOICE, pcm.length),
                AudioFileFormat.Type.WAVE, file);
    }

    private static String plain(String message) {
        return message.replaceAll("\u00a7[0-9a-fk-or]", "");
    }

    private final class Gamer implements Player {

        private final String name;
        private final boolean op;
        private final UUID id;

        Gamer(String name, boolean op) {
            this.name = name;
            this.op = op;
            this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        }

        @Override public void sendMessage(String message) { out.println("[" + name + "] " + plain(message)); }
        /**
         * Any permission name is granted to ops and refused to everyone else in this stub, unlike
         * Bukkit, where permission defaults and attachments decide each node.
         */
        @Override public boolean hasPermission(String permission) { return op; }
        /**
         * Every player stands at 0, 64, 0 in this stub, with a new Location made on each call,
         * unlike Bukkit, which reports where the player actually is.
         */
        @Override public Location getLocation() { return new Location(world, 0, 64, 0); }
        @Override public String getName() { return name; }
        @Override public UUID getUniqueId() { return id; }
        @Override public World getWorld() { return world; }
    }

    // Simple Voice Chat's side: what the plug-in asks of the voice chat server.

    @Override public OpusEncoder createEncoder(OpusEncoderMode mode) { return new OpusEncoder(mode); }
    @Override public OpusDecoder createDecoder() { return new OpusDecoder(); }
    @Override public ServerLevel fromServerLevel(Object level) { return new ServerLevel(level); }
    @Override public Position createPosition(double x, double y, double z) { return new Position(x, y, z); }

    @Override
    public AudioPlayer createAudioPlayer(AudioChannel channel, OpusEncoder encoder, Supplier<short[]> audio) {
        return new AudioPlayer(channel, encoder, audio, out::println);
    }

    /** Heard by every voice-connected player in that world. */
    @Override
    public LocationalAudioChannel createLocationalAudioChannel(UUID id, ServerLevel level, Position position) {
        // The position is ignored in this stub, so every voice-connected player in the same world
        // hears the channel, while Simple Voice Chat reaches only players within the channel's
        // distance.
        return new LocationalAudioChannel(() -> players.values().stream()
                .filter(p -> p.getWorld() == level.getServerLevel() && voice.contains(p.getUniqueId()))
                .map(Player::getName).toList());
    }

    /** Heard by the connection's player alone. */
    @Override
    public StaticAudioChannel createStaticAudioChannel(UUID id, ServerLevel level, VoicechatConnection connection) {
        String name = ((Player) connection.getPlayer().getPlayer()).getName();
        return new StaticAudioChannel(() -> List.of(name));
    }

    @Override
    public ServerPlayer fromServerPlayer(Object player) {
        return new ServerPlayer(((Player) player).getUniqueId(), player);
    }

    @Override
    public VoicechatConnection getConnectionOf(ServerPlayer player) {
        return voice.contains(player.getUuid()) ? new VoicechatConnection(player) : null;
    }
}
