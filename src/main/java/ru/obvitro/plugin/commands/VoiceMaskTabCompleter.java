/*
 * Completes the first word of /voicemask with online player names and the second with
 * VoiceMaskCommand.EFFECTS. byPrefix is shared with CustomSoundTabCompleter and filters each list
 * against the word being typed.
 */
package ru.obvitro.plugin.commands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Автодополнение для /voicemask: ники игроков в сети, затем эффекты.
 */
public class VoiceMaskTabCompleter implements TabCompleter {

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        if (args.length == 1) {
            for (Player p : Bukkit.getOnlinePlayers()) options.add(p.getName());
        } else if (args.length == 2) {
            options.addAll(VoiceMaskCommand.EFFECTS);
        }
        return byPrefix(options, args[args.length - 1]);
    }

    /** Keeps the options that start with the typed prefix, ignoring case. */
    static List<String> byPrefix(List<String> options, String prefix) {
        // Removes entries from the given list in place and returns that same list, so callers must
        // pass a list they own and can change.
        options.removeIf(option -> !option.toLowerCase().startsWith(prefix.toLowerCase()));
        return options;
    }
}
