/*
 * Offers completions for /customsound by the position of the word being typed. The first word gets
 * the subcommands. The second word gets .wav file names for load, or the loaded sound names for
 * play and stop. The third word after play gets targets and online player names. Every list then
 * goes through VoiceMaskTabCompleter.byPrefix, so only entries that start with the typed word are
 * returned.
 */
package ru.obvitro.plugin.commands;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import ru.obvitro.plugin.CustomVoiceSoundPlugin;
import ru.obvitro.plugin.sound.SoundEntry;

/**
 * Автодополнение для /customsound: подкоманды, имена .wav файлов, загруженные звуки и цели.
 */
public class CustomSoundTabCompleter implements TabCompleter {

    private static final List<String> SUBCOMMANDS = List.of("reload", "load", "play", "stop", "list", "status");
    private static final List<String> TARGETS = List.of("@a", "@s", "@here", "@location");

    private final CustomVoiceSoundPlugin plugin;

    public CustomSoundTabCompleter(CustomVoiceSoundPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        String sub = args[0].toLowerCase();
        if (args.length == 1) {
            options.addAll(SUBCOMMANDS);
        } else if (args.length == 2 && sub.equals("load")) {
            // Names of the .wav files in the sounds folder, without the extension.
            File[] files = plugin.getSoundManager().getSoundsFolder()
                    .listFiles((dir, fileName) -> fileName.toLowerCase().endsWith(".wav"));
            if (files != null) {
                // The filter already required a ".wav" ending in any case, so cutting the last 4
                // characters is enough: "Beep.WAV" becomes "Beep".
                for (File f : files) options.add(f.getName().substring(0, f.getName().length() - 4));
            }
        } else if (args.length == 2 && (sub.equals("play") || sub.equals("stop"))) {
            for (SoundEntry e : plugin.getSoundManager().getSounds().values()) options.add(e.getName());
        } else if (args.length == 3 && sub.equals("play")) {
            options.addAll(TARGETS);
            for (Player p : Bukkit.getOnlinePlayers()) options.add(p.getName());
        }
        // The last argument is the partial word, and it is an empty string right after a space,
        // which keeps every option.
        return VoiceMaskTabCompleter.byPrefix(options, args[args.length - 1]);
    }
}
