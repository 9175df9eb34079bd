/*
 * Handles the admin-only /voicemask command. It checks the permission, the argument count, the
 * online target and the effect name against a fixed list, in that order. Only then does it hand
 * the player's UUID and effect to the plugin's VoiceEffectHandler.
 */
package ru.obvitro.plugin.commands;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.obvitro.plugin.CustomVoiceSoundPlugin;
import ru.obvitro.plugin.lang.Messages;

/**
 * Команда маскировки голоса.
 *
 *   /voicemask <никнейм> <эффект>   — надеть маску (или снять, если <эффект> = off)
 */
public class VoiceMaskCommand implements CommandExecutor {

    /**
     * This list drives both validation and the usage text, so the effect order shown to users is
     * this order. It also includes "off", so removing a mask passes validation like any effect.
     */
    static final List<String> EFFECTS = List.of(
            "robot", "chipmunk", "deep", "radio", "alien",
            "echo", "reverse", "underwater", "distortion", "off"
    );

    private final CustomVoiceSoundPlugin plugin;

    public VoiceMaskCommand(CustomVoiceSoundPlugin plugin) {
        this.plugin = plugin;
    }

    private Messages msg() { return plugin.getMessages(); }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("customvoicesound.admin")) {
            sender.sendMessage(msg().get("no-permission"));
            return true;
        }
        if (args.length < 2) {
            sender.sendMessage(msg().get("mask-usage", String.join("|", EFFECTS)));
            return true;
        }

        // The target must be online now; offline players cannot be given a mask through this
        // command.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            sender.sendMessage(msg().get("mask-target-not-found", args[0]));
            return true;
        }

        // The effect is lower-cased, so "Robot" and "robot" are the same.
        String effect = args[1].toLowerCase();
        if (!EFFECTS.contains(effect)) {
            sender.sendMessage(msg().get("mask-unknown-effect", String.join(", ", EFFECTS)));
            return true;
        }

        // "off" is passed to setMask unchanged like any other effect; only the reply text differs
        // below.
        plugin.getEffectHandler().setMask(target.getUniqueId(), effect);
        if (effect.equals("off")) {
            sender.sendMessage(msg().get("mask-off-success", target.getName()));
        } else {
            sender.sendMessage(msg().get("mask-on-success", effect, target.getName()));
        }
        return true;
    }
}
