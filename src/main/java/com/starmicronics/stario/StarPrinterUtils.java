/*
 * Decodes raw printer status bytes into the fields of a StarPrinterStatus, works out the total
 * length of incoming frames from their headers, and recognizes fixed response headers and frame
 * endings. It also splits model and firmware strings, reads DIP switch bytes, reads the limit
 * option from a port settings string, builds fixed command and settings byte arrays, and lists
 * local site addresses. Each status parser first clears every field it owns and then sets flags
 * from bit tests, so values from an earlier read do not survive. The class keeps only constants,
 * and each byte-array getter returns a new array.
 */
package com.starmicronics.stario;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StarPrinterUtils {
    private static final int LEGACY_BUFFER_SIZE = 2496;
    /**
     * Length of the array built by createDefaultSettingsBlock.
     */
    private static final int SETTINGS_SIZE = 2503;
    /**
     * Map keys used by parseModelInfoString; parseModelInfoBytes uses the ModelInfoKey names
     * instead, so the two maps do not share keys.
     */
    static final String MODEL_NAME_KEY = "ModelName";
    static final String FIRMWARE_VERSION_KEY = "FirmwareVersion";
    public static final String SETTING_UTILITY_NAME = "StarSettingUtility";
    /**
     * Copied into the start of every default settings block; the trailing zero is part of the
     * copy.
     */
    private static final byte[] INIT_COMMAND_BYTES = new byte[]{0x1B, 0x42, 0x1B, 0x2A, 0x72, 0x42, 0x0};

    /**
     * Reads a short status with a fixed bit layout: raw[0] bits 0x08, 0x04 and 0x20 give offline,
     * compulsion switch and cover open. Paper empty needs both 0x0C bits of raw[2], so raw must
     * hold at least three bytes. Unlike parseStatusShort, rawLength is left unchanged.
     */
    static void parseStatusByte0(StarPrinterStatus status) {
        status.offline = false;
        status.coverOpen = false;
        status.compulsionSwitch = false;
        status.receiptPaperEmpty = false;

        status.receiptBlackMarkDetection = false;

        status.paperPresent = false;
        status.overTemp = false;
        status.unrecoverableError = false;
        status.cutterError = false;
        status.mechError = false;
        status.headThermistorError = false;

        status.receiveBufferOverflow = false;
        status.pageModeCmdError = false;
        status.paperDetectionError = false;
        status.blackMarkError = false;
        status.jamError = false;
        status.presenterPaperJamError = false;
        status.headUpError = false;
        status.voltageError = false;

        status.rollPositionError = false;
        status.receiptPaperNearEmptyInner = false;
        status.receiptPaperNearEmptyOuter = false;

        status.presenterPaperPresent = false;
        status.peelerPaperPresent = false;
        status.stackerFull = false;
        status.slipTOF = false;
        status.slipCOF = false;
        status.slipBOF = false;
        status.slipPaperPresent = false;
        status.validationPaperPresent = false;
        status.etbAvailable = false;
        status.etbCounter = 0x00;
        status.presenterState = 0x00;
        status.connectedInterface = 0x00;
        status.drawer1OpenedMethod = 0x00;
        status.drawer1OpenCloseSignal = false;
        status.drawer2OpenedMethod = 0x00;
        status.drawer2OpenCloseSignal = false;
        status.externalDevice1Connected = false;
        status.externalDevice2Connected = false;
        status.partsReplacementNotification = false;
        status.cleaningNotification = false;
        status.detectedPaperWidth = 0x00;

        byte[] rawStatus = status.raw;
        if ((rawStatus[0] & 0x8) == 0x8) {
            status.offline = true;
        }
        if ((rawStatus[0] & 0x4) == 0x4) {
            status.compulsionSwitch = true;
        }
        if ((rawStatus[0] & 0x20) == 0x20) {
            status.coverOpen = true;
        }
        if ((rawStatus[2] & 0xC) == 0xC) {
            status.receiptPaperEmpty = true;
        }
    }

    /**
     * Fills every flag from an extended status of at least nine bytes, because raw[7] and raw[8]
     * are read whatever rawLength says. Fields from bytes 11 to 15 are read only when rawLength
     * reaches them and are zeroed otherwise, so a shorter reply leaves them at their defaults.
     */
    static void parseStatusFull(StarPrinterStatus status) {
        byte[] rawStatus = status.raw;

        status.coverOpen = (rawStatus[2] & 0x20) == 0x20;
        status.offline = (rawStatus[2] & 0x08) == 0x08;
        status.compulsionSwitch = (rawStatus[2] & 0x04) == 0x04;

        status.overTemp = (rawStatus[3] & 0x40) == 0x40;
        status.unrecoverableError = (rawStatus[3] & 0x20) == 0x20;
        status.cutterError = (rawStatus[3] & 0x08) == 0x08;
        status.mechError = (rawStatus[3] & 0x04) == 0x04;
        // Several flags below test the same mask, so they always take the same value as their
        // neighbour.
        status.headThermistorError = (rawStatus[3] & 0x04) == 0x04;

        status.receiveBufferOverflow = (rawStatus[4] & 0x40) == 0x40;
        status.pageModeCmdError = (rawStatus[4] & 0x20) == 0x20;
        status.paperDetectionError = (rawStatus[4] & 0x08) == 0x08;
        status.blackMarkError = (rawStatus[4] & 0x08) == 0x08;
        status.jamError = (rawStatus[4] & 0x04) == 0x04;
        status.presenterPaperJamError = (rawStatus[4] & 0x04) == 0x04;
        status.headUpError = (rawStatus[4] & 0x02) == 0x02;
        status.voltageError = (rawStatus[4] & 0x02) == 0x02;

        status.receiptBlackMarkDetection = (rawStatus[5] & 0x20) == 0x20;
        status.rollPositionError = (rawStatus[5] & 0x20) == 0x20;
        status.receiptPaperEmpty = (rawStatus[5] & 0x08) == 0x08;
        status.receiptPaperNearEmptyInner = (rawStatus[5] & 0x04) == 0x04;
        status.receiptPaperNearEmptyOuter = (rawStatus[5] & 0x02) == 0x02;

        status.paperPresent = (rawStatus[6] & 0x02) == 0x02;
        status.presenterPaperPresent = (rawStatus[6] & 0x02) == 0x02;
        status.peelerPaperPresent = (rawStatus[6] & 0x02) == 0x02;
        status.stackerFull = (rawStatus[6] & 0x02) == 0x02;
        // The three slip edge flags are true when their bit is clear, the reverse of the other
        // tests.
        status.slipTOF = (rawStatus[6] & 0x02) == 0x00;
        status.slipCOF = (rawStatus[6] & 0x04) == 0x00;
        status.slipBOF = (rawStatus[6] & 0x08) == 0x00;
        // Both first branches need bit 0x40 to be clear, so the 0x20 bit only matters when 0x40 is
        // set. For example, 0x20 alone gives slip paper present, 0x40 alone gives validation paper
        // present, and 0x60 gives neither.
        if (((rawStatus[6] & 0x40) == 0x00 && (rawStatus[6] & 0x20) == 0x00)
                || ((rawStatus[6] & 0x40) == 0x00 && (rawStatus[6] & 0x20) != 0x00)) {
            status.slipPaperPresent = true;
            status.validationPaperPresent = false;
        } else if ((rawStatus[6] & 0x40) != 0x00 && (rawStatus[6] & 0x20) == 0x00) {
            status.slipPaperPresent = false;
            status.validationPaperPresent = true;
        } else if ((rawStatus[6] & 0x40) != 0x00 && (rawStatus[6] & 0x20) != 0x00) {
            status.slipPaperPresent = false;
            status.validationPaperPresent = false;
        }

        // etbAvailable follows rawLength, but etbCounter is decoded from raw[7] in every case.
        status.etbAvailable = status.rawLength >= 9;
        // Packs bits 1 to 3 and bits 5 to 6 of raw[7] into a 5-bit count, skipping bit 4. For
        // example, 0x6E gives 0x10 | 0x08 | 0x07 = 31.
        status.etbCounter = (rawStatus[7] & 0x40) >> 2
                | (rawStatus[7] & 0x20) >> 2
                | (rawStatus[7] & 0x08) >> 1
                | (rawStatus[7] & 0x04) >> 1
                | (rawStatus[7] & 0x02) >> 1;
        // Bits 1 to 3 of raw[8] become a value from 0 to 7.
        status.presenterState = (rawStatus[8] & 0x08) >> 1
                | (rawStatus[8] & 0x04) >> 1
                | (rawStatus[8] & 0x02) >> 1;

        if (status.rawLength >= 12) {
            // Bits 1 to 3 give the low three bits and bit 5 gives 0x08, so the result lies between
            // 0 and 15.
            status.connectedInterface = (rawStatus[11] & 0x0E) >> 1
                    | (rawStatus[11] & 0x20) >> 2;
        } else {
            status.connectedInterface = 0x00;
        }

        if (status.rawLength >= 13) {
            // Each opened-method value is a single bit shifted down to 0 or 1.
            status.drawer1OpenedMethod = (rawStatus[12] & 0x40) >> 6;
            status.drawer1OpenCloseSignal = (rawStatus[12] & 0x20) == 0x20;
            status.drawer2OpenedMethod = (rawStatus[12] & 0x08) >> 3;
            status.drawer2OpenCloseSignal = (rawStatus[12] & 0x04) == 0x04;
        } else {
            status.drawer1OpenedMethod = 0x00;
            status.drawer1OpenCloseSignal = false;
            status.drawer2OpenedMethod = 0x00;
            status.drawer2OpenCloseSignal = false;
        }

        if (status.rawLength >= 15) {
            status.externalDevice1Connected = (rawStatus[14] & 0x40) == 0x40;
            status.externalDevice2Connected = (rawStatus[14] & 0x20) == 0x20;
        } else {
            status.externalDevice1Connected = false;
            status.externalDevice2Connected = false;
        }

        if (status.rawLength >= 16) {
            status.partsReplacementNotification = (rawStatus[15] & 0x40) == 0x40;
            status.cleaningNotification = (rawStatus[15] & 0x20) == 0x20;
            // Bits 1 to 3 of raw[15] give a width code from 0 to 7.
            status.detectedPaperWidth = (rawStatus[15] & 0x0E) >> 1;
        } else {
            status.partsReplacementNotification = false;
            status.cleaningNotification = false;
            status.detectedPaperWidth = 0x00;
        }
    }

    /**
     * Handles a one-byte status: rawLength is forced to 1 and all fields are cleared. Bit 0 sets
     * offline and paper empty, bit 1 sets offline and cover open, and bit 2 sets black mark
     * detection. A byte of 0x03 therefore sets offline, paper empty and cover open.
     */
    static void parseStatusShort(StarPrinterStatus status) {
        status.rawLength = 1;

        status.offline = false;
        status.coverOpen = false;
        status.compulsionSwitch = false;
        status.receiptPaperEmpty = false;

        status.receiptBlackMarkDetection = false;

        status.paperPresent = false;
        status.overTemp = false;
        status.unrecoverableError = false;
        status.cutterError = false;
        status.mechError = false;
        status.headThermistorError = false;

        status.receiveBufferOverflow = false;
        status.pageModeCmdError = false;
        status.paperDetectionError = false;
        status.blackMarkError = false;
        status.jamError = false;
        status.presenterPaperJamError = false;
        status.headUpError = false;
        status.voltageError = false;

        status.rollPositionError = false;
        status.receiptPaperNearEmptyInner = false;
        status.receiptPaperNearEmptyOuter = false;

        status.presenterPaperPresent = false;
        status.peelerPaperPresent = false;
        status.stackerFull = false;
        status.slipTOF = false;
        status.slipCOF = false;
        status.slipBOF = false;
        status.slipPaperPresent = false;
        status.validationPaperPresent = false;
        status.etbAvailable = false;
        status.etbCounter = 0x00;
        status.presenterState = 0x00;
        status.connectedInterface = 0x00;
        status.drawer1OpenedMethod = 0x00;
        status.drawer1OpenCloseSignal = false;
        status.drawer2OpenedMethod = 0x00;
        status.drawer2OpenCloseSignal = false;
        status.externalDevice1Connected = false;
        status.externalDevice2Connected = false;
        status.partsReplacementNotification = false;
        status.cleaningNotification = false;
        status.detectedPaperWidth = 0x00;

        byte[] rawStatus = status.raw;
        if ((rawStatus[0] & 0x1) == 0x1) {
            status.offline = true;
            status.receiptPaperEmpty = true;
        }
        if ((rawStatus[0] & 0x4) == 0x4) {
            status.receiptBlackMarkDetection = true;
        }
        if ((rawStatus[0] & 0x2) == 0x2) {
            status.offline = true;
            status.coverOpen = true;
        }
    }

    /**
     * Returns the full frame size, which is the 16-bit little-endian body length in bytes 7 and 8
     * plus the 9 header bytes, or -1 until 9 bytes have arrived. For example, 0x10 and 0x01 give
     * 16 + 256 + 9 = 281.
     */
    static int getLength9Frame(byte[] data, int count) {
        int totalLength = -1;
        int offset = 9;

        if (count < offset) {
            return totalLength;
        }

        int lowByte = (data[7] & 0xFF);
        int highByte = (data[8] & 0xFF) << 8;
        totalLength = lowByte + highByte + offset;

        return totalLength;
    }

    /**
     * Returns true only when at least four bytes are present and they start with ESC GS 0x42 0x32.
     */
    static boolean isExtendedStatusHeader(byte[] value, int count) {
        boolean result = false;
        if (count < 4) {
            return result;
        }
        if (value[0] == 0x1B && value[1] == 0x1D && value[2] == 0x42 && value[3] == 0x32) {
            result = true;
        }
        return result;
    }

    /**
     * Clears every field, sets rawLength to 1, and then tests raw[0] only in the way the key
     * selects. PaperEmpty needs both 0x40 and 0x20 to be set, while CoverOpen uses 0x04. An
     * unknown key, or a known key whose bits are not set, leaves everything cleared.
     */
    static void parseStatusByKey(StarPrinterStatus status, String key) {
        status.rawLength = 1;

        status.offline = false;
        status.coverOpen = false;
        status.compulsionSwitch = false;
        status.receiptPaperEmpty = false;

        status.receiptBlackMarkDetection = false;

        status.paperPresent = false;
        status.overTemp = false;
        status.unrecoverableError = false;
        status.cutterError = false;
        status.mechError = false;
        status.headThermistorError = false;

        status.receiveBufferOverflow = false;
        status.pageModeCmdError = false;
        status.paperDetectionError = false;
        status.blackMarkError = false;
        status.jamError = false;
        status.presenterPaperJamError = false;
        status.headUpError = false;
        status.voltageError = false;

        status.rollPositionError = false;
        status.receiptPaperNearEmptyInner = false;
        status.receiptPaperNearEmptyOuter = false;

        status.presenterPaperPresent = false;
        status.peelerPaperPresent = false;
        status.stackerFull = false;
        status.slipTOF = false;
        status.slipCOF = false;
        status.slipBOF = false;
        status.slipPaperPresent = false;
        status.validationPaperPresent = false;
        status.etbAvailable = false;
        status.etbCounter = 0x00;
        status.presenterState = 0x00;
        status.connectedInterface = 0x00;
        status.drawer1OpenedMethod = 0x00;
        status.drawer1OpenCloseSignal = false;
        status.drawer2OpenedMethod = 0x00;
        status.drawer2OpenCloseSignal = false;
        status.externalDevice1Connected = false;
        status.externalDevice2Connected = false;
        status.partsReplacementNotification = false;
        status.cleaningNotification = false;
        status.detectedPaperWidth = 0x00;

        if (key.equals("PaperEmpty") && (status.raw[0] & 0x60) == 0x60) {
            status.offline = true;
            status.receiptPaperEmpty = true;
        } else if (key.equals("CoverOpen") && (status.raw[0] & 0x4) == 0x4) {
            status.offline = true;
            status.coverOpen = true;
        } else if (key.equals("Online/CashDrawer")) {
            if ((status.raw[0] & 0x8) == 0x8) {
                status.offline = true;
            }
            if ((status.raw[0] & 0x4) == 0x4) {
                status.compulsionSwitch = true;
            }
        }
    }

    // Looks for the sequence ESC GS 03 (00|01) 00 00 01; a mismatch resets the state without rechecking the byte
    static int detectFrameWithOneEnd(byte[] data) {
        int totalLength = 0;
        int state = 0;

        for (int i = 0; i < data.length; i++) {
            // While idle, a byte with a clear low bit is skipped and the scan goes on; ESC (0x1B)
            // is odd, so it gets past this gate.
            if (state != 0 || (data[i] & 0x01) != 0x00) {
                if (data[i] == 0x1B && state == 0) {
                    state = 1;
                } else if (data[i] == 0x1D && 1 == state) {
                    state = 2;
                } else if (data[i] == 0x03 && 2 == state) {
                    state = 3;
                } else if ((data[i] == 0x00 || data[i] == 0x01) && 3 == state) {
                    state = 4;
                } else if (data[i] == 0x00 && 4 == state) {
                    state = 5;
                } else if (data[i] == 0x00 && 5 == state) {
                    state = 6;
                } else if (data[i] == 0x01 && 6 == state) {
                    return 1;
                } else {
                    // If the scan is idle, an odd byte other than ESC ends the search with 0 at
                    // once. The sequence is therefore found only if it begins before any such
                    // byte.
                    if (state != 0) {
                        state = 0;
                    } else {
                        return 0;
                    }
                }
            }
        }
        // Reached when the data ends before the last byte matches, including a partial match at
        // the end. totalLength is never changed, so the result is 0.
        return totalLength;
    }

    /**
     * Splits the text at the first "Ver": the part before it becomes the model and the part after
     * it becomes the firmware, with any spaces kept. Text that starts with "S7" gets a fixed model
     * name, and its firmware starts at index 4 when the third character is J, T or K, and at index
     * 2 otherwise. Any other text becomes the model with an empty firmware. The map keys are the
     * enum constant names.
     */
    static Map<String, String> parseModelInfoBytes(byte[] data) {
        Map<String, String> info = new HashMap<>();
        String infoStr = "";

        info.put(ModelInfoKey.MODEL_NAME.toString(), "");
        info.put(ModelInfoKey.FW_VERSION.toString(), "");

        try {
            infoStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            info.put(ModelInfoKey.MODEL_NAME.toString(), "");
            info.put(ModelInfoKey.FW_VERSION.toString(), "");
        }
        if (infoStr.indexOf("Ver") != -1) {
            int index = infoStr.indexOf("Ver");
            info.put(ModelInfoKey.MODEL_NAME.toString(), infoStr.substring(0, index));
            info.put(ModelInfoKey.FW_VERSION.toString(), infoStr.substring(index + "Ver".length()));
        } else if (infoStr.startsWith("S7")) {
            info.put(ModelInfoKey.MODEL_NAME.toString(), "SP700");
            if (infoStr.startsWith("J", 2) || infoStr.startsWith("T", 2) || infoStr.startsWith("K", 2)) {
                info.put(ModelInfoKey.FW_VERSION.toString(), infoStr.substring(4));
            } else {
                info.put(ModelInfoKey.FW_VERSION.toString(), infoStr.substring(2));
            }
        } else {
            info.put(ModelInfoKey.MODEL_NAME.toString(), infoStr);
            info.put(ModelInfoKey.FW_VERSION.toString(), "");
        }

        return info;
    }

    /**
     * A new two-byte ESC GS array is returned on each call, so callers may change it.
     */
    static byte[] getEscGsPrefix() {
        return new byte[]{0x1B, 0x1D};
    }

    /**
     * toString gives the constant names MODEL_NAME and FW_VERSION, which are the keys used in
     * parseModelInfoBytes.
     */
    enum ModelInfoKey {
        MODEL_NAME,
        FW_VERSION,
    }

    /**
     * A new three-byte status request array is returned on each call.
     */
    static byte[] getStatusRequestCommand() {
        return new byte[]{0x10, 0x4, 0x4};
    }

    /**
     * Same scheme as getLength9Frame, but the little-endian length sits in bytes 4 and 5 and the
     * header is 6 bytes long; the result is -1 until 6 bytes have arrived.
     */
    static int getLength6Frame(byte[] data, int count) {
        int totalLength = -1;
        int offset = 6;
        if (count < offset)
            return totalLength;

        int lowByte = (data[4] & 0xFF);
        int highByte = (data[5] & 0xFF) << 8;
        totalLength = lowByte + highByte + offset;

        return totalLength;
    }

    /**
     * Returns -1 for fewer than 11 bytes and for 12 or 13 bytes, and returns exactly 11 when 11
     * bytes are present. From 14 bytes on, the size is computed from page, height and width
     * fields.
     */
    static int getLength14Frame(byte[] data, int count) {
        int totalLength = -1;
        int offset = 14;

        if (count < 11) {
            return totalLength;
        } else if (count == 11) {
            return 11;
        }

        if (count < offset) {
            return totalLength;
        }

        // page is the byte as signed, without the 0xFF mask used for the fields below.
        int page = data[9];
        int height = (data[10] & 0xFF);
        height |= (data[11] & 0xFF) << 8;
        // Rounds the height up to whole bytes. For example, page 1, height 20 and width 100 give
        // widthBytes 3, then 1 * (100 * 3 + 1) + 14 = 315, and the extra 2 gives 317.
        int widthBytes = (height + 7) / 8;
        totalLength = (data[12] & 0xFF);
        totalLength |= (data[13] & 0xFF) << 8;
        totalLength = page * (totalLength * widthBytes + 1) + offset;
        totalLength += 2;

        return totalLength;
    }

    /**
     * Uses the top two bits of the first address byte to pick an offset. First bytes 0 to 63 add
     * 20000, 64 to 127 add 10000, 128 to 191 add 5000, and 192 to 255 keep the port as it is. For
     * example, 10.x adds 20000 and 192.168.x adds nothing.
     */
    static int getPortOffset(byte[] address, int port) {
        int firstByte = address[0] & 0xFF;
        switch (firstByte >> 6) {
            case 0b000000:
                port += 20000;
                break;
            case 0b000001:
                port += 10000;
                break;
            case 0b000010:
                port += 5000;
                break;
            default:
                break;
        }

        return port;
    }

    /**
     * Collects every site-local address (for IPv4, the 10/8, 172.16/12 and 192.168/16 ranges) from
     * all interfaces. A SocketException stops the scan and returns whatever was gathered so far,
     * possibly nothing.
     */
    static InetAddress[] getLocalSiteAddresses() {
        List<InetAddress> siteAddresses = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> nif = NetworkInterface.getNetworkInterfaces();
            while (nif.hasMoreElements()) {
                NetworkInterface ni = nif.nextElement();
                for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                    InetAddress inetAddress = ia.getAddress();
                    if (inetAddress.isSiteLocalAddress()) {
                        siteAddresses.add(ia.getAddress());
                    }
                }
            }
        } catch (SocketException se) {
        }
        return siteAddresses.toArray(new InetAddress[0]);
    }

    // Looks for the sequence ESC GS 03 00 00 00 00; a mismatch resets the state without rechecking the byte
    static int detectFrameWithZeroEnd(byte[] data) {
        int totalLength = 0;
        int state = 0;

        for (int i = 0; i < data.length; i++) {
            if (state != 0 || (data[i] & 0x01) != 0x00) {
                if (data[i] == 0x1B && state == 0) {
                    state = 1;
                } else if (data[i] == 0x1D && 1 == state) {
                    state = 2;
                } else if (data[i] == 0x03 && 2 == state) {
                    state = 3;
                } else if (data[i] == 0x00 && 3 == state) {
                    state = 4;
                } else if (data[i] == 0x00 && 4 == state) {
                    state = 5;
                } else if (data[i] == 0x00 && 5 == state) {
                    state = 6;
                } else if (data[i] == 0x00 && 6 == state) {
                    return 1;
                } else {
                    if (state != 0) {
                        state = 0;
                    } else {
                        return 0;
                    }
                }
            }
        }
        return totalLength;
    }

    /**
     * The anchors make find match the whole string: twelve hex digits in pairs, with an optional
     * colon or dash after each of the first five pairs. Separators may be mixed or left out, so
     * "001122334455" and "00:11-2233:44-55" both pass. The pattern is compiled again on every
     * call.
     */
    static boolean isMacAddress(String macAddress) {
        String regex = "^([0-9A-Fa-f]{2}[:-]?){5}[0-9A-Fa-f]{2}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(macAddress);

        return matcher.find();
    }

    /**
     * Only the first byte of each array is read, and bit 0 maps to switch 1, so 0x81 in data1 sets
     * DIPSW11 and DIPSW18. The result always holds all sixteen keys.
     */
    static Map<String, Boolean> parseDipSwitches(byte[] data1, byte[] data2) {
        Map<String, Boolean> switches = new Hashtable<>();

        boolean dipsw11 = (data1[0] & 0x01) != 0;
        boolean dipsw12 = (data1[0] & 0x02) != 0;
        boolean dipsw13 = (data1[0] & 0x04) != 0;
        boolean dipsw14 = (data1[0] & 0x08) != 0;
        boolean dipsw15 = (data1[0] & 0x10) != 0;
        boolean dipsw16 = (data1[0] & 0x20) != 0;
        boolean dipsw17 = (data1[0] & 0x40) != 0;
        boolean dipsw18 = (data1[0] & 0x80) != 0;

        boolean dipsw21 = (data2[0] & 0x01) != 0;
        boolean dipsw22 = (data2[0] & 0x02) != 0;
        boolean dipsw23 = (data2[0] & 0x04) != 0;
        boolean dipsw24 = (data2[0] & 0x08) != 0;
        boolean dipsw25 = (data2[0] & 0x10) != 0;
        boolean dipsw26 = (data2[0] & 0x20) != 0;
        boolean dipsw27 = (data2[0] & 0x40) != 0;
        boolean dipsw28 = (data2[0] & 0x80) != 0;

        switches.put("DIPSW11", dipsw11);
        switches.put("DIPSW12", dipsw12);
        switches.put("DIPSW13", dipsw13);
        switches.put("DIPSW14", dipsw14);
        switches.put("DIPSW15", dipsw15);
        switches.put("DIPSW16", dipsw16);
        switches.put("DIPSW17", dipsw17);
        switches.put("DIPSW18", dipsw18);
        switches.put("DIPSW21", dipsw21);
        switches.put("DIPSW22", dipsw22);
        switches.put("DIPSW23", dipsw23);
        switches.put("DIPSW24", dipsw24);
        switches.put("DIPSW25", dipsw25);
        switches.put("DIPSW26", dipsw26);
        switches.put("DIPSW27", dipsw27);
        switches.put("DIPSW28", dipsw28);

        return switches;
    }

    /**
     * Splits at the first "Ver" only, keeping surrounding spaces. For example, "ABC Ver1.2" gives
     * the model "ABC " and the version "1.2", and text without "Ver" gives an empty version.
     */
    static Map<String, String> parseModelInfoString(String infoStr) {
        Map<String, String> info = new HashMap<>();
        String modelName;
        String fwVersion;
        if (infoStr.indexOf("Ver") != -1) {
            int index = infoStr.indexOf("Ver");
            modelName = infoStr.substring(0, index);
            fwVersion = infoStr.substring(index + "Ver".length());
        } else {
            modelName = infoStr;
            fwVersion = "";
        }
        info.put(MODEL_NAME_KEY, modelName);
        info.put(FIRMWARE_VERSION_KEY, fwVersion);

        return info;
    }

    /**
     * Each call returns a new SETTINGS_SIZE array that is zero apart from the INIT_COMMAND_BYTES
     * copied to its start, so callers may change it freely.
     */
    public static byte[] createDefaultSettingsBlock() {
        byte[] defaultBlock = new byte[SETTINGS_SIZE];

        for (int i = 0; i < SETTINGS_SIZE; i++) {
            defaultBlock[i] = 0x00;
        }

        for (int i = 0; i < INIT_COMMAND_BYTES.length; i++) {
            defaultBlock[i] = INIT_COMMAND_BYTES[i];
        }

        return defaultBlock;
    }

    /**
     * Finds the first start pattern, then the first end pattern that begins after it, and returns
     * a new array of the bytes between them with neither pattern included. If either pattern is
     * missing it returns null. For example, with source {1,2,9,9,3}, start {1,2} and end {3}, the
     * indexes are 0 and 4 and the result is {9,9}.
     */
    static byte[] extractBytesBetween(byte[] source, byte[] startPattern, byte[] endPattern) {
        int startIndex = -1;
        int endIndex = -1;

        byte[] startWindow = new byte[startPattern.length];
        byte[] endWindow = new byte[endPattern.length];

        for (int i = 0; i < (source.length - startPattern.length + 1); i++) {
            System.arraycopy(source, i, startWindow, 0, startPattern.length);
            if (Arrays.equals(startWindow, startPattern)) {
                startIndex = i;
                break;
            }
        }

        // When no start was found this search still runs from startPattern.length - 1, but the
        // check below returns null in that case.
        for (int j = (startIndex + startPattern.length); j < (source.length - endPattern.length + 1); j++) {
            System.arraycopy(source, j, endWindow, 0, endPattern.length);
            if (Arrays.equals(endWindow, endPattern)) {
                endIndex = j;
                break;
            }
        }

        if ((startIndex >= 0) && (endIndex >= 0)) {
            byte[] result = new byte[(endIndex - startIndex) - startPattern.length];
            System.arraycopy(source, startIndex + startPattern.length, result, 0, (endIndex - startIndex) - startPattern.length);

            return result;
        } else {
            return null;
        }
    }

    /**
     * Every ";"-separated element that begins with a lowercase "l" is read, and the last one wins.
     * A bare "l" gives defaultLimit, digits above 300000 give defaultLimit, digits too large for
     * an int give -1, and any other text gives -1. With no such element the result is -1, so
     * "a;l5000" gives 5000 and "l400000" gives defaultLimit.
     */
    static int parseLimitOption(String portSettings, int defaultLimit) {
        int limit = -1;

        String[] portSettingsElements = portSettings.split(";");

        for (String elem : portSettingsElements) {
            if (elem.startsWith("l")) {
                String limitString = elem.substring(1);

                if (limitString.isEmpty()) {
                    limit = defaultLimit;
                } else if (limitString.matches("^[0-9]+$")) {
                    try {
                        limit = Integer.parseInt(limitString);
                    } catch (NumberFormatException e) {
                        limit = -1;
                        continue;
                    }

                    if (limit < 0 || limit > 300000) {
                        limit = defaultLimit;
                    }
                } else {
                    limit = -1;
                }
            }
        }
        return limit;
    }

    /**
     * Decodes only when bit 7 and bit 4 are clear and bit 0 is set; otherwise it returns 0, which
     * cannot be told apart from a decoded zero. Bits 1 to 3 and 5 to 6 form a 5-bit value, so 0x2B
     * gives 5 | 8 = 13.
     */
    static int decodeDataBits(byte statusByteB) {
        if (((statusByteB & 0x80) == 0x00) && ((statusByteB & 0x10) == 0x00) && ((statusByteB & 0x01) == 0x01)) {
            return (statusByteB & 0x0E) >> 1 | (statusByteB & 0x60) >> 2;
        }
        return 0;
    }

    static String getModelPrefix() {
        return "SM-";
    }

    /**
     * Needs at least seven bytes, starting ESC GS 0x29 0x4C 0x03 0x00 0x33. isStatusResponse50
     * checks the same header but ends with 0x32.
     */
    static boolean isStatusResponse51(byte[] value, int count) {
        boolean result = false;
        if (count < 7) {
            return result;
        }
        if (
                value[0] == 0x1B
                        && value[1] == 0x1D
                        && value[2] == 0x29
                        && value[3] == 0x4C
                        && value[4] == 0x03
                        && value[5] == 0x00
                        && value[6] == 0x33)
        {
            result = true;
        }
        return result;
    }

    /**
     * Differs from isStatusResponse51 only in the last byte, which must be 0x32.
     */
    static boolean isStatusResponse50(byte[] value, int count) {
        boolean result = false;
        if (count < 7) {
            return result;
        }
        if (
                value[0] == 0x1B
                        && value[1] == 0x1D
                        && value[2] == 0x29
                        && value[3] == 0x4C
                        && value[4] == 0x03
                        && value[5] == 0x00
                        && value[6] == 0x32)
        {
            result = true;
        }
        return result;
    }

}
