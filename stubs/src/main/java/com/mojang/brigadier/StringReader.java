// Stand-in for brigadier's StringReader: a cursor over the command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char read() {
        return string.charAt(cursor++);
    }

    public String getRemaining() {
        // Moves the cursor to the end, which brigadier's getRemaining does not.
        String rest = string.substring(cursor);
        cursor = string.length();
        return rest;
    }

    public String readUnquotedString() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && string.charAt(cursor) != ' ') cursor++;
        if (cursor == start) throw new CommandSyntaxException("Expected a word");
        return string.substring(start, cursor);
    }
}
