package org.bukkit;

/** Stand-in for the server API's ChatColor. */
public enum ChatColor {
    AQUA('b'), DARK_AQUA('3'), GOLD('6'), GRAY('7'), GREEN('a'), RED('c'), WHITE('f'), YELLOW('e'), BOLD('l');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    /**
     * Strips the section sign before any character, not only before valid colour and format codes
     * as the server API does.
     */
    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("\u00a7.", "");
    }
}
