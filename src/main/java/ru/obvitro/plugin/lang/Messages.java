/*
 * Holds two in-memory tables of chat message templates, one English and one Russian, keyed by the
 * same string ids. The constructor fills both tables once and then reads the active language from
 * the plugin config. Later calls to reload switch only the language and never touch the tables.
 * Every lookup picks the active table, falls back to English and then to the bare key, applies
 * String.format only when arguments are given, and finally turns '&' colour codes into Bukkit chat
 * colours.
 */
package ru.obvitro.plugin.lang;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;

import ru.obvitro.plugin.CustomVoiceSoundPlugin;

/**
 * Simple EN/RU message lookup.
 *
 * Language is chosen by the `language` key in config.yml
 * (plugins/CustomVoiceSound/config.yml). Currently supported values: "en", "ru".
 * Any unrecognized value falls back to "en".
 */
public final class Messages {

    /**
     * English templates: the default table and the second fallback level for any key the active
     * table lacks.
     */
    private final Map<String, String> en = new HashMap<>();
    /**
     * Russian templates: consulted first only while language is "ru".
     */
    private final Map<String, String> ru = new HashMap<>();

    /**
     * Only ever "en" or "ru", because reload normalises every config value to one of these two.
     */
    private String language = "en";

    /**
     * Both tables must be filled before reload runs, so any get issued right after construction
     * already finds its templates.
     */
    public Messages(CustomVoiceSoundPlugin plugin) {
        fillEnglish();
        fillRussian();
        reload(plugin);
    }

    /** Re-reads the `language` key from the plugin's config. */
    public void reload(CustomVoiceSoundPlugin plugin) {
        // A missing `language` key yields the default "en".
        String lang = plugin.getConfig().getString("language", "en");
        // Comparison ignores case, so "RU" and "Ru" select Russian, while any other value such as
        // "de" or "" maps to "en".
        this.language = "ru".equalsIgnoreCase(lang) ? "ru" : "en";
    }

    /** Returns the translated message for a key, falling back to English, then to the key itself. */
    public String get(String key, Object... args) {
        // Exactly two languages exist, so anything other than "ru" means the English table.
        Map<String, String> table = "ru".equals(language) ? ru : en;
        // Two-level fallback: a key absent from the active table is looked up in English, and an
        // unknown key such as "foo" is returned as the text "foo" itself. That key then still goes
        // through formatting and colour translation.
        String template = table.getOrDefault(key, en.getOrDefault(key, key));
        // With no arguments the template is returned unformatted, so placeholders like "%d" stay
        // literal and no format exception can occur. With arguments, their count and types must
        // match the template's placeholders, or String.format throws.
        String formatted = args.length == 0 ? template : String.format(template, args);
        // Colour codes are translated after formatting, so '&' characters inside argument values
        // are converted as well.
        return ChatColor.translateAlternateColorCodes('&', formatted);
    }

    /** Returns the translated message split into multiple lines by '\n'. */
    public String[] lines(String key, Object... args) {
        // Splitting happens after colour translation, so each resulting line keeps the colour
        // prefix written in its own segment. For example, "usage-customsound" yields six lines,
        // each starting with its own aqua code.
        return get(key, args).split("\n");
    }

    private void fillEnglish() {
        en.put("no-permission", "&cYou don't have permission to do that.");
        en.put("reload-success", "&aSounds reloaded: %d");
        en.put("load-usage", "&cUsage: /customsound load <filename_without_.wav>");
        en.put("load-success", "&aSound '%s' loaded.");
        en.put("load-fail", "&cFile plugins/CustomVoiceSound/sounds/%s.wav not found or corrupted.");
        en.put("list-empty", "&eNo sounds loaded. Put .wav files into plugins/CustomVoiceSound/sounds/");
        en.put("list-header", "&bLoaded sounds:");
        // The placeholder "%.1f" needs a floating-point argument such as a duration in seconds;
        // 2.345 renders as "2.3" with a period decimal separator, though the separator follows the
        // default locale.
        en.put("list-entry", "&7 - %s (%.1fs)");
        en.put("status-connected", "&aSimple Voice Chat API: connected.");
        en.put("status-disconnected", "&cSimple Voice Chat API: NOT connected. Check the server log for 'Simple Voice Chat API получен' at startup, and make sure the voicechat plugin is enabled.");
        en.put("status-loaded-count", "&7Sounds loaded: %d");
        en.put("play-usage", "&cUsage: /customsound play <sound> <@a|@s|@here|player> [volume]");
        en.put("play-sound-not-found", "&cSound '%s' not found. /customsound list");
        // Arguments are taken in order: sound name, players reached, total players. For example,
        // ("bell", 3, 5) gives "sent to 3/5 players".
        en.put("play-all-result", "&aSound '%s' sent to %d/%d players (the rest are likely not connected to voice chat). See console for details.");
        en.put("play-self-only-ingame", "&c@s can only be used in-game.");
        en.put("play-self-success", "&aSound played to you.");
        en.put("play-self-fail", "&cCould not play the sound. Make sure you're connected to SVC voice chat (F6 in game), and check the server log.");
        en.put("play-here-only-ingame", "&cThis target can only be used in-game.");
        en.put("play-here-success", "&aSound played to everyone in range of your location.");
        en.put("play-here-fail", "&cCould not play the sound. Check the server log.");
        en.put("play-target-not-found", "&cPlayer '%s' not found.");
        en.put("play-target-success", "&aSound '%s' played to player %s.");
        en.put("play-target-fail", "&cCould not play sound to player %s (not connected to SVC or an error occurred). Check the server log.");
        en.put("stop-all-success", "&aStopped %d playing sound(s).");
        en.put("stop-none", "&eNothing is playing right now.");
        en.put("stop-sound-success", "&aStopped sound '%s' (%d playback(s)).");
        en.put("stop-sound-none", "&eSound '%s' is not currently playing.");
        en.put("usage-customsound", "&b/customsound reload\n&b/customsound list\n&b/customsound status\n&b/customsound load <name>\n&b/customsound play <name> <@a|@s|@here|player> [volume]\n&b/customsound stop [name]");
        // The single "%s" receives the list of available effect names.
        en.put("mask-usage", "&b/voicemask <player> <%s>");
        en.put("mask-target-not-found", "&cPlayer '%s' not found or offline.");
        en.put("mask-unknown-effect", "&cUnknown effect. Available: %s");
        en.put("mask-off-success", "&aVoice mask removed from %s.");
        en.put("mask-on-success", "&aMask '%s' applied to %s.");
    }

    private void fillRussian() {
        ru.put("no-permission", "&cНедостаточно прав.");
        ru.put("reload-success", "&aЗвуки перезагружены: %d");
        ru.put("load-usage", "&cИспользование: /customsound load <имя_файла_без_.wav>");
        ru.put("load-success", "&aЗвук '%s' загружен.");
        ru.put("load-fail", "&cФайл plugins/CustomVoiceSound/sounds/%s.wav не найден или повреждён.");
        ru.put("list-empty", "&eЗвуков не загружено. Положите .wav файлы в plugins/CustomVoiceSound/sounds/");
        ru.put("list-header", "&bЗагруженные звуки:");
        ru.put("list-entry", "&7 - %s (%.1fs)");
        ru.put("status-connected", "&aSimple Voice Chat API: подключён.");
        ru.put("status-disconnected", "&cSimple Voice Chat API: НЕ подключён. Проверьте лог сервера на строку 'Simple Voice Chat API получен' при старте, и что плагин voicechat включён.");
        ru.put("status-loaded-count", "&7Загружено звуков: %d");
        ru.put("play-usage", "&cИспользование: /customsound play <имя_звука> <@a|@s|@here|игрок> [громкость]");
        ru.put("play-sound-not-found", "&cЗвук '%s' не найден. /customsound list");
        ru.put("play-all-result", "&aЗвук '%s' отправлен %d/%d игрокам (остальные, вероятно, не подключены к голосовому чату). Подробности - в консоли.");
        ru.put("play-self-only-ingame", "&c@s можно использовать только находясь в игре.");
        ru.put("play-self-success", "&aЗвук проигран вам.");
        ru.put("play-self-fail", "&cНе удалось проиграть звук. Проверьте, что вы подключены к голосовому чату SVC (F6 в игре), и посмотрите лог сервера.");
        ru.put("play-here-only-ingame", "&cЭту цель можно использовать только находясь в игре.");
        ru.put("play-here-success", "&aЗвук проигран всем в радиусе вашей точки.");
        ru.put("play-here-fail", "&cНе удалось проиграть звук. Смотрите лог сервера.");
        ru.put("play-target-not-found", "&cИгрок '%s' не найден.");
        ru.put("play-target-success", "&aЗвук '%s' проигран игроку %s.");
        ru.put("play-target-fail", "&cНе удалось проиграть звук игроку %s (не подключён к SVC или ошибка). Смотрите лог сервера.");
        ru.put("stop-all-success", "&aОстановлено проигрываемых звуков: %d.");
        ru.put("stop-none", "&eСейчас ничего не проигрывается.");
        ru.put("stop-sound-success", "&aЗвук '%s' остановлен (воспроизведений: %d).");
        ru.put("stop-sound-none", "&eЗвук '%s' сейчас не проигрывается.");
        ru.put("usage-customsound", "&b/customsound reload\n&b/customsound list\n&b/customsound status\n&b/customsound load <имя>\n&b/customsound play <имя> <@a|@s|@here|игрок> [громкость]\n&b/customsound stop [имя]");
        ru.put("mask-usage", "&b/voicemask <игрок> <%s>");
        ru.put("mask-target-not-found", "&cИгрок '%s' не найден или не в сети.");
        ru.put("mask-unknown-effect", "&cНеизвестный эффект. Доступны: %s");
        ru.put("mask-off-success", "&aГолосовая маска снята с %s.");
        // Explicit positional indices let the Russian word order put the player first while
        // callers pass the same argument order as the English template: mask name, then player.
        ru.put("mask-on-success", "&aНа %2$s наложена маска '%1$s'.");
    }
}
