/*
 * Handles the admin-only /customsound command. It dispatches on the first argument to reload,
 * load, list, status, play or stop, and forwards each to the plugin's SoundManager. Replies come
 * from the Messages keys. The play path checks the sound name first, then the volume, then
 * resolves the target in a fixed order: @a, @s, @here or @location, and finally an online player
 * name. Every path returns true, so Bukkit never prints the plugin.yml usage text; sendUsage is
 * used instead.
 */
package ru.obvitro.plugin.commands;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.obvitro.plugin.CustomVoiceSoundPlugin;
import ru.obvitro.plugin.lang.Messages;
import ru.obvitro.plugin.sound.SoundEntry;
import ru.obvitro.plugin.svc.SVCPlugin;

/**
 * Команды для управления кастомными звуками.
 *
 *   /customsound reload                               — перезагрузить конфиг и звуки
 *   /customsound load <имя>                           — загрузить конкретный звук
 *   /customsound play <звук> @a [громк]               — всем игрокам
 *   /customsound play <звук> @s [громк]               — себе
 *   /customsound play <звук> <никнейм> [громк]        — конкретному игроку
 *   /customsound play <звук> @here|@location [громк]  — в точке, где стоит отправитель
 *   /customsound stop [звук]                          — остановить все или конкретный
 *   /customsound list                                 — список загруженных звуков
 *   /customsound status                               — состояние SVC/плагина
 */
public class CustomSoundCommand implements CommandExecutor {

    private final CustomVoiceSoundPlugin plugin;

    public CustomSoundCommand(CustomVoiceSoundPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Messages are fetched from the plugin on every call instead of being cached in a field.
     */
    private Messages msg() { return plugin.getMessages(); }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // One permission gates every subcommand, including read-only ones like list and status.
        if (!sender.hasPermission("customvoicesound.admin")) {
            sender.sendMessage(msg().get("no-permission"));
            return true;
        }
        if (args.length == 0) { sendUsage(sender); return true; }

        // Only the subcommand is lower-cased; sound names, player names and the volume are used as
        // typed.
        switch (args[0].toLowerCase()) {
            case "reload" -> {
                // The order matters: config first, then messages, then sounds. That way the reply
                // uses the reloaded texts and reports the count after the reload.
                plugin.reloadConfig();
                msg().reload(plugin);
                plugin.getSoundManager().loadAll();
                sender.sendMessage(msg().get("reload-success",
                        plugin.getSoundManager().getSounds().size()));
            }
            case "load" -> {
                if (args.length < 2) { sender.sendMessage(msg().get("load-usage")); return true; }
                // The reply names the sound exactly as it was typed, whichever outcome loadSingle
                // reports.
                boolean ok = plugin.getSoundManager().loadSingle(args[1]);
                sender.sendMessage(ok ? msg().get("load-success", args[1]) : msg().get("load-fail", args[1]));
            }
            case "list" -> {
                if (plugin.getSoundManager().getSounds().isEmpty()) {
                    sender.sendMessage(msg().get("list-empty")); return true;
                }
                sender.sendMessage(msg().get("list-header"));
                // One line is sent per cached entry, in the order the sounds map yields its
                // values.
                for (SoundEntry e : plugin.getSoundManager().getSounds().values()) {
                    sender.sendMessage(msg().get("list-entry", e.getName(), e.getDurationSeconds()));
                }
            }
            case "status" -> {
                // Connected here means only that SVCPlugin currently holds an API reference.
                boolean connected = SVCPlugin.getApi() != null;
                sender.sendMessage(connected
                        ? msg().get("status-connected")
                        : msg().get("status-disconnected"));
                sender.sendMessage(msg().get("status-loaded-count",
                        plugin.getSoundManager().getSounds().size()));
            }
            case "play" -> handlePlay(sender, args);
            case "stop" -> handleStop(sender, args);
            default -> sendUsage(sender);
        }
        return true;
    }

    private void handlePlay(CommandSender sender, String[] args) {
        // At least a sound and a target are required; the volume is the optional fourth argument.
        if (args.length < 3) { sender.sendMessage(msg().get("play-usage")); return; }

        String soundName = args[1];
        // An unknown sound is rejected before the target is looked at, so nothing plays and no
        // target errors appear.
        if (plugin.getSoundManager().get(soundName) == null) {
            sender.sendMessage(msg().get("play-sound-not-found", soundName));
            return;
        }

        // The volume starts from config default-volume, or 1.0 if that key is unset. A fourth
        // argument that fails to parse, such as "loud", silently keeps that default.
        double volume = plugin.getConfig().getDouble("default-volume", 1.0);
        if (args.length >= 4) {
            try { volume = Double.parseDouble(args[3]); } catch (NumberFormatException ignored) {}
        }

        String target = args[2];

        if (target.equalsIgnoreCase("@a")) {
            // total counts every online player and ok counts those for whom playToPlayer
            // succeeded, so a reply can read 3 of 5.
            int ok = 0, total = 0;
            for (Player p : Bukkit.getOnlinePlayers()) {
                total++;
                if (plugin.getSoundManager().playToPlayer(soundName, p, volume)) ok++;
            }
            sender.sendMessage(msg().get("play-all-result", soundName, ok, total));
            return;
        }

        if (target.equalsIgnoreCase("@s")) {
            // The console or a command block has no self to target, so they get the in-game-only
            // message.
            if (sender instanceof Player p) {
                boolean ok = plugin.getSoundManager().playToPlayer(soundName, p, volume);
                sender.sendMessage(ok ? msg().get("play-self-success") : msg().get("play-self-fail"));
            } else {
                sender.sendMessage(msg().get("play-self-only-ingame"));
            }
            return;
        }

        // Both aliases play at the sender's current position, not at any player's.
        if (target.equalsIgnoreCase("@here") || target.equalsIgnoreCase("@location")) { // plays at the sender's location
            if (sender instanceof Player p) {
                Location loc = p.getLocation();
                boolean ok = plugin.getSoundManager().playAtLocation(soundName, loc, volume);
                sender.sendMessage(ok ? msg().get("play-here-success") : msg().get("play-here-fail"));
            } else {
                sender.sendMessage(msg().get("play-here-only-ingame"));
            }
            return;
        }

        // Anything that is not a selector is treated as an exact online player name.
        Player targetPlayer = Bukkit.getPlayerExact(target);
        if (targetPlayer == null) {
            sender.sendMessage(msg().get("play-target-not-found", target));
            return;
        }
        boolean ok = plugin.getSoundManager().playToPlayer(soundName, targetPlayer, volume);
        sender.sendMessage(ok
                ? msg().get("play-target-success", soundName, targetPlayer.getName())
                : msg().get("play-target-fail", targetPlayer.getName()));
    }

    private void handleStop(CommandSender sender, String[] args) {
        // With no sound name, every playing sound is stopped. A count of zero picks the stop-none
        // reply instead of a success message.
        if (args.length < 2) {
            int stopped = plugin.getSoundManager().stopAll();
            sender.sendMessage(stopped > 0
                    ? msg().get("stop-all-success", stopped)
                    : msg().get("stop-none"));
            return;
        }
        String soundName = args[1];
        // An unknown name reuses the play command's not-found message key.
        if (plugin.getSoundManager().get(soundName) == null) {
            sender.sendMessage(msg().get("play-sound-not-found", soundName));
            return;
        }
        int stopped = plugin.getSoundManager().stop(soundName, null);
        sender.sendMessage(stopped > 0
                ? msg().get("stop-sound-success", soundName, stopped)
                : msg().get("stop-sound-none", soundName));
    }

    private void sendUsage(CommandSender sender) {
        // The usage text is a multi-line message looked up under a single key.
        sender.sendMessage(msg().lines("usage-customsound"));
    }
}
