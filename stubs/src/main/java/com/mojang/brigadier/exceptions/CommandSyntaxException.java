// Stand-in for Brigadier's CommandSyntaxException: a command line that does not parse.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final SimpleCommandExceptionType type;
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(SimpleCommandExceptionType type, String message, String input, int cursor) {
        super(message, null, false, false);
        this.type = type;
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    public SimpleCommandExceptionType getType() {
        return type;
    }

    /** The message without the input context. */
    public String getRawMessage() {
        return rawMessage;
    }

    /** The message followed by the input up to the error, as Brigadier shows it. */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return rawMessage;
        int start = Math.max(0, cursor - 10);
        return rawMessage + " at position " + cursor + ": "
                + (start > 0 ? "..." : "") + input.substring(start, Math.min(cursor, input.length())) + "<--[HERE]";
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
