// Stand-in for Placeholder API's Placeholders: registered handlers, and parsing %namespace:path argument% in text.
package eu.pb4.placeholders.api;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Placeholders {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([a-z0-9_.-]+:[a-z0-9_/.-]+)(?: ([^%]*))?%");
    private static final Map<class_2960, PlaceholderHandler> HANDLERS = new HashMap<>();

    public static void register(class_2960 id, PlaceholderHandler handler) {
        HANDLERS.put(id, handler);
    }

    public static class_2561 parseText(class_2561 text, PlaceholderContext context) {
        Matcher matcher = PLACEHOLDER.matcher(text.getString());
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            PlaceholderHandler handler = HANDLERS.get(class_2960.method_60654(matcher.group(1)));
            matcher.appendReplacement(out, Matcher.quoteReplacement(handler == null ? matcher.group()
                    : handler.onPlaceholderRequest(context, matcher.group(2)).string()));
        }
        // The result is plain literal text built from getString(), so any styling of the input is
        // lost; Placeholder API keeps the text's structure and styles.
        return class_2561.method_43470(matcher.appendTail(out).toString());
    }
}
