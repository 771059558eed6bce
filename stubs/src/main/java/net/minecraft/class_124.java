// Stand-in for Minecraft's Formatting (class_124): the game's names, codes and colours, with the intermediary aliases the mod uses.
package net.minecraft;

public enum class_124 {
    BLACK('0', 0x000000), DARK_BLUE('1', 0x0000AA), DARK_GREEN('2', 0x00AA00), DARK_AQUA('3', 0x00AAAA),
    DARK_RED('4', 0xAA0000), DARK_PURPLE('5', 0xAA00AA), GOLD('6', 0xFFAA00), GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555), BLUE('9', 0x5555FF), GREEN('a', 0x55FF55), AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555), LIGHT_PURPLE('d', 0xFF55FF), YELLOW('e', 0xFFFF55), WHITE('f', 0xFFFFFF),
    OBFUSCATED('k', null), BOLD('l', null), STRIKETHROUGH('m', null), UNDERLINE('n', null), ITALIC('o', null), RESET('r', null);

    public static final class_124 field_1061 = RED, field_1067 = BOLD, field_1080 = GRAY, field_1063 = DARK_GRAY,
            field_1060 = GREEN, field_1054 = YELLOW, field_1068 = WHITE, field_1070 = RESET;

    final char code;
    final Integer color;

    class_124(char code, Integer color) {
        this.code = code;
        this.color = color;
    }

    public boolean method_543() {
        return color != null;
    }

    public static class_124 method_544(char code) {
        for (class_124 formatting : values()) if (formatting.code == Character.toLowerCase(code)) return formatting;
        return null;
    }

    public static class_124 method_533(String name) {
        // Compares whole names ignoring case, while Minecraft also drops non-letters, so "darkred"
        // finds DARK_RED there but null here.
        for (class_124 formatting : values()) if (formatting.name().equalsIgnoreCase(name)) return formatting;
        return null;
    }
}
