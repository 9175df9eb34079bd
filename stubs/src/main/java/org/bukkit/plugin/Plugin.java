// Stand-in for the Bukkit API: holds only the members CustomVoiceSound and the console server call.
package org.bukkit.plugin;

public class Plugin {

    protected String name;
    boolean enabled;

    public Plugin(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public boolean isEnabled() { return enabled; }

    public void onLoad() {}
    public void onEnable() {}
    public void onDisable() {}
}
