// Stand-in for the Bukkit API: holds only the members CustomVoiceSound and the console server call.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    default void sendMessage(String... messages) {
        for (String message : messages) sendMessage(message);
    }

    boolean hasPermission(String name);
}
