/*
 * Strips location placeholders from a chat template when the location is hidden, or expands
 * %location% into a gray "at" followed by %waypoint% when it is shown. Removal works on the
 * visible text, with tags and &/§ colour codes set aside, and marks matched characters by their
 * original positions, so the formatting survives. Leftover empty tag pairs, doubled spaces and
 * spaces before punctuation are then cleaned up.
 */
package com.ixnoria.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Removes empty location placeholders without disturbing formatting or layout. */
public final class ChatLocationTemplate {
    private static final Pattern FORMAT = Pattern.compile("<[^>]*>|[&§][0-9a-fk-or]", Pattern.CASE_INSENSITIVE);
    /**
     * An optionally bracketed run of coordinate tokens, which may be separated by spaces and one
     * of , ; / | :, such as "(%x%, %y%, %z%)".
     */
    private static final Pattern COORDINATES = Pattern.compile(
            "(?:[\\(\\[]\\s*)?%(?:waypoint|x|y|z)%(?:(?:\\s*[,;/|:]?\\s*)%[xyz]%)*(?:\\s*[\\)\\]])?");
    private static final Pattern CONNECTOR = Pattern.compile(
            "\\s+(?:at|near|на|біля|возле|около)\\s*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern SPACING = Pattern.compile("\\s+(?=[,.!?;])|[ \\t]+(?=[ \\t])");
    private static final Pattern EMPTY_TAG = Pattern.compile("<([^<>/\\s]+)>\\s*</\\1>");

    private ChatLocationTemplate() {
    }

    public static String prepare(String template, boolean showLocation) {
        if (template == null)
            return null;
        if (showLocation)
            return template.replace("%location%", " <gray>at</gray> %waypoint%");

        // Example: "Found it <gray>at</gray> %x% %y% %z%" has the visible text "Found it at %x%
        // %y% %z%". The match and the connector " at " are removed, which leaves "Found
        // it<gray></gray>", and the tag loop below empties that to "Found it".
        var result = removeVisible(template.replace("%location%", ""), COORDINATES, true);
        for (var token : new String[] { "%waypoint%", "%x%", "%y%", "%z%" })
            result = result.replace(token, "");
        result = removeVisible(result, SPACING, false);

        // Repeats until nothing changes, so nested pairs such as "<b><i></i></b>" are cleared over
        // two passes.
        String previous;
        do {
            previous = result;
            result = EMPTY_TAG.matcher(result).replaceAll("");
        } while (!previous.equals(result));
        return result.trim();
    }

    private static String removeVisible(String template, Pattern pattern, boolean removeConnector) {
        var visible = new StringBuilder();
        // The visible text is never longer than the template, so an array the template's length
        // can map every visible index back to its original index.
        var positions = new int[template.length()];
        var formatting = FORMAT.matcher(template);
        var next = 0;
        while (formatting.find()) {
            for (var i = next; i < formatting.start(); i++) {
                positions[visible.length()] = i;
                visible.append(template.charAt(i));
            }
            next = formatting.end();
        }
        for (var i = next; i < template.length(); i++) {
            positions[visible.length()] = i;
            visible.append(template.charAt(i));
        }

        var removed = new boolean[template.length()];
        var matches = pattern.matcher(visible);
        while (matches.find()) {
            var start = matches.start();
            if (removeConnector) {
                // Looks back from the match for a connector word that ends right before it, so
                // "near %x%" loses its "near" as well.
                var connector = CONNECTOR.matcher(visible.substring(0, start));
                if (connector.find())
                    start = connector.start();
            }
            for (var i = start; i < matches.end(); i++)
                removed[positions[i]] = true;
        }

        var result = new StringBuilder();
        for (var i = 0; i < template.length(); i++)
            if (!removed[i])
                result.append(template.charAt(i));
        return result.toString();
    }

}
