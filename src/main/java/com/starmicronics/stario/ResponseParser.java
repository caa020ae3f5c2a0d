package com.starmicronics.stario;

/**
 * A request to the printer: the command to send and the parser of the reply.
 */
interface ResponseParser {
    enum ParseResult {
        Success,
        Invalid
    }

    byte[] getCommand();

    ParseResult parse(byte[] data, int dataSize);
}
