// Stand-in for the Bukkit API: holds only the members CustomVoiceSound and the console server call.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
