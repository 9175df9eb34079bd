// Stand-in for the Bukkit API: holds only the members CustomVoiceSound and the console server call.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {

    private ChatColor() {}

    /** The given char before a colour or format code (0-9, a-f, k-o, r) becomes the section sign. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        // Unlike Bukkit, code letters keep their case.
        return textToTranslate.replaceAll(
                Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9a-fk-orA-FK-OR])", "\u00a7");
    }
}
