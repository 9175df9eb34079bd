// Stand-in for the Bukkit API: holds only the members CustomVoiceSound and the console server call.
package org.bukkit.command;

public class Command {

    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
