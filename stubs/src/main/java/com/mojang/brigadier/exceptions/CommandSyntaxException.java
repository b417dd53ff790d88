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

    /** The message, and where in the input it went wrong. */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return rawMessage;
        return rawMessage + " (at \"" + input.substring(0, Math.min(cursor, input.length())) + "|\")";
    }
}
