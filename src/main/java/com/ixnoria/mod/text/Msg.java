/*
 * Scans markup with one pattern: the text before each recognised match becomes a piece styled by
 * the open tags, then the active codes, and the match then updates one of those two lists. info
 * and warn prepend the parsed prefix to a message that is not parsed, so markup in it prints
 * literally.
 */
package com.ixnoria.mod.text;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

/**
 * Chat text from the templates' markup: {@code <gray>...</gray>} tags named by Formatting names, and {@code &}/{@code §}
 * codes (a colour code clears the codes before it, {@code &r} clears them all). Unknown tags stay as written.
 */
public final class Msg {
    private static final Pattern MARKUP = Pattern.compile("<(/?)([a-z_]+)>|[&§]([0-9a-fk-or])", Pattern.CASE_INSENSITIVE);

    private Msg() {}

    public static String prefix() {
        return "<dark_gray>[</dark_gray><gold>CobbleTracker</gold><dark_gray>]</dark_gray> ";
    }

    public static class_5250 parse(String markup) {
        class_5250 text = class_2561.method_43470("");
        List<class_124> tags = new ArrayList<>(), codes = new ArrayList<>();
        Matcher matcher = MARKUP.matcher(markup);
        int last = 0;
        while (matcher.find()) {
            // Group 3 is set only for an & or § code, so its single character is looked up;
            // otherwise group 2 holds the tag name.
            class_124 formatting = matcher.group(3) != null ? class_124.method_544(matcher.group(3).charAt(0))
                    : class_124.method_533(matcher.group(2));
            // An unknown tag is skipped before last moves, so it stays in the next piece as
            // written.
            if (formatting == null) continue;
            append(text, markup.substring(last, matcher.start()), tags, codes);
            last = matcher.end();
            if (matcher.group(3) == null) {
                // A closing tag removes the latest open copy of that formatting; one with nothing
                // open is consumed and does nothing.
                int open = tags.lastIndexOf(formatting);
                if (matcher.group(1).isEmpty()) tags.add(formatting);
                else if (open >= 0) tags.remove(open);
            } else if (formatting == class_124.field_1070 || formatting.method_543()) {
                codes.clear();
                if (formatting.method_543()) codes.add(formatting);
            } else {
                codes.add(formatting);
            }
        }
        append(text, markup.substring(last), tags, codes);
        return text;
    }

    private static void append(class_5250 text, String part, List<class_124> tags, List<class_124> codes) {
        if (part.isEmpty()) return;
        class_5250 piece = class_2561.method_43470(part);
        tags.forEach(piece::method_27692);
        codes.forEach(piece::method_27692);
        text.method_10852(piece);
    }

    public static class_5250 info(String text) {
        return parse(prefix()).method_10852(class_2561.method_43470(text).method_27692(class_124.field_1080));
    }

    public static class_5250 warn(String text) {
        return parse(prefix()).method_10852(class_2561.method_43470(text).method_27692(class_124.field_1061));
    }
}
