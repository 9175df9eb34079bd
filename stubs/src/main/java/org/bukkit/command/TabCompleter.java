// Stand-in for the Bukkit API: holds only the members CustomVoiceSound and the console server call.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
