// Stand-in for the Bukkit server API (see README), not the real server.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {

    private static final String CODES = "[0-9A-FK-ORXa-fk-orx]";

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return textToTranslate.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "(?=" + CODES + ")", "\u00A7");
    }

    public static String stripColor(String input) {
        return input.replaceAll("\u00A7" + CODES, "");
    }
}
