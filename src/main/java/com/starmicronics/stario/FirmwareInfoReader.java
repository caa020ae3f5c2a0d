/*
 * Sends the firmware request, then, on each call from executeRequest, rescans everything received
 * so far. It looks for the reply header and the LF NUL that ends the text. Success fills modelName
 * and firmwareVersion from the text between them.
 */
package com.starmicronics.stario;

import java.util.Map;

/**
 * Requests the firmware version (ESC # * LF NUL). The printer answers ESC # * , then the model
 * name and version text, then LF NUL; the text is split with StarPrinterUtils.parseModelInfoString.
 */
class FirmwareInfoReader implements ResponseParser {
    /**
     * The reply echoes the command's first three bytes, followed by ',' where the command has LF.
     */
    private static final byte[] REPLY_HEADER = new byte[]{0x1B, 0x23, 0x2A, 0x2C};

    /**
     * Both stay empty strings until a parse succeeds.
     */
    private String modelName = "";
    private String firmwareVersion = "";

    @Override
    public byte[] getCommand() {
        return new byte[]{0x1B, 0x23, 0x2A, 0x0A, 0x00};
    }

    @Override
    public ParseResult parse(byte[] data, int dataSize) {
        // Every start offset is tried, so bytes before the header are skipped; with dataSize 10
        // the header can start at 0 through 6.
        for (int start = 0; start + REPLY_HEADER.length <= dataSize; start++) {
            boolean headerFound = true;
            for (int i = 0; i < REPLY_HEADER.length; i++) {
                if (data[start + i] != REPLY_HEADER[i]) {
                    headerFound = false;
                    break;
                }
            }
            if (!headerFound) {
                continue;
            }

            int textStart = start + REPLY_HEADER.length;
            // Stopping at end + 1 < dataSize keeps the NUL check inside the received data.
            for (int end = textStart; end + 1 < dataSize; end++) {
                if (data[end] == 0x0A && data[end + 1] == 0x00) {
                    // Example: header at 0 and LF at 12 give text bytes 4 to 11, eight bytes
                    // decoded with the platform default charset.
                    Map<String, String> info = StarPrinterUtils.parseModelInfoString(new String(data, textStart, end - textStart));
                    modelName = info.get(StarPrinterUtils.MODEL_NAME_KEY);
                    firmwareVersion = info.get(StarPrinterUtils.FIRMWARE_VERSION_KEY);
                    return ParseResult.Success;
                }
            }
            // The header has been found but its terminator has not arrived yet; Invalid makes
            // executeRequest read more. Only the first header found is tried.
            return ParseResult.Invalid;
        }
        return ParseResult.Invalid;
    }

    String getModelName() {
        return modelName;
    }

    String getFirmwareVersion() {
        return firmwareVersion;
    }
}
