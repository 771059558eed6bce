// Stand-in for Placeholder API's PlaceholderResult: a placeholder's text.
package eu.pb4.placeholders.api;

public record PlaceholderResult(String string) {
    public static PlaceholderResult value(String text) {
        return new PlaceholderResult(text);
    }
}
