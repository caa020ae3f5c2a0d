package com.starmicronics.starioextension;

/**
 * Asks a peripheral for a value: send createSendCommands to the printer, then hand what it replies to
 * parse, as often as needed until it returns Success.
 */
public interface IPeripheralCommandParser {
    enum ParseResult {
        Invalid, Success
    }

    byte[] createSendCommands();

    ParseResult parse(byte[] response, int size);
}
