/*
 * Checks the low-level status and reply rules of the stario layer without hardware. Status bytes
 * are copied into a StarPrinterStatus and parsed up to its rawLength. A device-info reply is built
 * around the parser's own command header. Fake ports drive CheckedBlockHandler and
 * PortStatusReader: AnsweringPort replays a fixed list of statuses and counts writes, and
 * statusPort answers each write with one frame, or never answers.
 */
package com.starmicronics.stario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class StarioRulesTest {

    @Test
    public void parseStatusFullReadsOnlyTheBytesItsLengthCovers() {
        StarPrinterStatus status = new StarPrinterStatus();
        byte[] raw = {0, 0, 0x28, 0, 0, 0x08, 0x02, 0x6E, 0x0A, 0, 0, 0x2A, 0x64, 0, 0x40, 0x4E};
        // Copied into the status's raw buffer; rawLength then decides how much of it
        // parseStatusFull reads.
        System.arraycopy(raw, 0, status.raw, 0, raw.length);

        // With all 16 bytes covered, every field checked below is set from the frame.
        status.rawLength = 16;
        StarPrinterUtils.parseStatusFull(status);
        assertTrue(status.offline && status.coverOpen && status.receiptPaperEmpty && status.paperPresent);
        assertTrue(status.etbAvailable);
        assertEquals(31, status.etbCounter);
        assertEquals(5, status.presenterState);
        assertEquals(13, status.connectedInterface);
        assertEquals(1, status.drawer1OpenedMethod);
        assertTrue(status.drawer1OpenCloseSignal && status.drawer2OpenCloseSignal && status.externalDevice1Connected);
        assertTrue(status.partsReplacementNotification);
        assertEquals(7, status.detectedPaperWidth);

        // The same object is parsed again with 12 bytes. Fields that were true or non-zero after
        // the full parse now read false or 0, so parsing resets the fields past the length rather
        // than keeping stale values.
        status.rawLength = 12;
        StarPrinterUtils.parseStatusFull(status);
        assertEquals(13, status.connectedInterface);
        assertFalse(status.drawer1OpenCloseSignal || status.externalDevice1Connected || status.partsReplacementNotification);
        assertEquals(0, status.detectedPaperWidth);

        // At 8 bytes the ETB flag and the interface field are reset as well.
        status.rawLength = 8;
        StarPrinterUtils.parseStatusFull(status);
        assertFalse(status.etbAvailable);
        assertEquals(0, status.connectedInterface);
    }

    @Test
    public void deviceInfoParserNeedsHeaderAndEndMarker() {
        DeviceInfoParser parser = new DeviceInfoParser();
        byte[] header = parser.getCommand();
        // The body ends with a newline and a NUL, which serve as the end marker the parser needs.
        byte[] body = "BtAdS=0011223344AB,UsSrN=ABC123,LaNmA=bad\n\0".getBytes(StandardCharsets.US_ASCII);
        byte[] reply = new byte[2 + header.length + body.length];
        // The header is placed after two leading bytes, so the parser has to find it rather than
        // expect it at offset 0.
        System.arraycopy(header, 0, reply, 2, header.length);
        System.arraycopy(body, 0, reply, 2 + header.length, body.length);

        assertSame(ResponseParser.ParseResult.Success, parser.parse(reply, reply.length));
        // The twelve hex digits come back as six colon-separated pairs.
        assertEquals("00:11:22:33:44:AB", parser.getParsedInfo().get(InfoKey.BluetoothAddress));
        assertEquals("ABC123", parser.getParsedInfo().get(InfoKey.UsbSerialNumber));
        // A field whose value cannot be used is kept as a key mapped to null instead of being left
        // out.
        assertTrue(parser.getParsedInfo().containsKey(InfoKey.MacAddress));
        assertNull(parser.getParsedInfo().get(InfoKey.MacAddress));

        // One byte short cuts off the end marker, and the result is Invalid; the info from the
        // successful parse is also cleared.
        assertSame(ResponseParser.ParseResult.Invalid, parser.parse(reply, reply.length - 1));
        assertTrue(parser.getParsedInfo().isEmpty());
        // Offset 3 lies inside the header, which starts at offset 2, so corrupting it makes the
        // reply Invalid.
        reply[3] = 0;
        assertSame(ResponseParser.ParseResult.Invalid, parser.parse(reply, reply.length));
        // A header with no body or end marker is Invalid.
        assertSame(ResponseParser.ParseResult.Invalid, parser.parse(header, header.length));
    }

    /** Answers each readStatus with the next of its statuses, repeating the last. */
    private static class AnsweringPort implements PrinterPort {
        private final StarPrinterStatus[] statuses;
        /**
         * Index of the next status to hand out; it keeps growing, and readStatus clamps it to the
         * last entry.
         */
        private int next;
        /**
         * Counts write calls so that a test can check how many requests the handler sent.
         */
        int writes;

        AnsweringPort(StarPrinterStatus... statuses) {
            this.statuses = statuses;
        }

        @Override
        public void write(byte[] writeBuffer, int offset, int size) {
            writes++;
        }

        @Override
        public int read(byte[] readBuffer, int offset, int size) {
            return 0;
        }

        @Override
        public StarPrinterStatus readStatus() {
            return statuses[Math.min(next++, statuses.length - 1)];
        }
    }

    /**
     * etbAvailable is always set, so the handler sees the given ETB counter as valid.
     */
    private static StarPrinterStatus status(boolean offline, boolean paperPresent, int etbCounter) {
        StarPrinterStatus status = new StarPrinterStatus();
        status.offline = offline;
        status.paperPresent = paperPresent;
        status.etbCounter = etbCounter;
        status.etbAvailable = true;
        return status;
    }

    @Test
    public void checkedBlockHandlerWaitsForPaperAndBlockEnd() throws Exception {
        AnsweringPort port = new AnsweringPort(status(false, false, 3), status(false, true, 0), status(false, false, 0));
        // The sequence goes paper absent, paper present, paper absent; the wait returns the last
        // status, and the handler wrote twice along the way.
        StarPrinterStatus last = new CheckedBlockHandler(port).waitForPaperRemoved(1000);
        assertFalse(last.paperPresent);
        assertEquals(2, port.writes);

        CheckedBlockHandler stuck = new CheckedBlockHandler(new AnsweringPort(status(false, true, 0)));
        // The paper-removal timeout of 150 ms ends the wait well before the 5000 ms passed to the
        // call, with FAILURE_PAPER_PRESENT as the error code.
        stuck.setPaperRemoveTimeoutMillis(150);
        assertEquals(StarResultCode.FAILURE_PAPER_PRESENT,
                assertThrows(StarIOPortException.class, () -> stuck.waitForPaperRemoved(5000)).getErrorCode());

        // An offline status makes the wait throw.
        assertThrows(StarIOPortException.class,
                () -> new CheckedBlockHandler(new AnsweringPort(status(true, false, 0))).waitForPaperRemoved(1000));
        assertThrows(StarIOPortException.class,
                () -> new CheckedBlockHandler(new AnsweringPort(status(false, false, 0), status(false, false, 2))).waitForPaperRemoved(150));

        // The first reading has counter 0. waitForBlockEnd returns once the counter reads 1, and
        // gives back that status.
        assertEquals(1, new CheckedBlockHandler(new AnsweringPort(status(false, false, 0), status(false, false, 1))).waitForBlockEnd(1000).etbCounter);
        // The counter never moves from 0, so the wait throws after 300 ms.
        assertThrows(StarIOPortException.class, () -> new CheckedBlockHandler(new AnsweringPort(status(false, false, 0))).waitForBlockEnd(300));
    }

    /** A port that answers a status request with its frame, or never when the frame is null. */
    private static StarIOPort statusPort(final byte[] frame) {
        return new StarIOPort() {
            // Set by any write and cleared by the read that answers it, so each request gets
            // exactly one frame and later reads return 0.
            private boolean requested;

            @Override
            public void writePort(byte[] writeBuffer, int offset, int size) {
                requested = true;
            }

            @Override
            public int readPort(byte[] readBuffer, int offset, int size) {
                // Returning 0 until a request arrives, or forever when frame is null, is what lets
                // the reader's timeout be tested.
                if (!requested || frame == null) {
                    return 0;
                }
                requested = false;
                System.arraycopy(frame, 0, readBuffer, offset, frame.length);
                return frame.length;
            }

            @Override public StarPrinterStatus retreiveStatus() { return null; }
            @Override public StarPrinterStatus beginCheckedBlock() { return null; }
            @Override public StarPrinterStatus endCheckedBlock() { return null; }
            @Override public java.util.Map<String, String> getFirmwareInformation() { return null; }
            @Override public java.util.Map<String, Boolean> getDipSwitchInformation() { return null; }
            @Override public void setEndCheckedBlockTimeoutMillis(int millis) { }
            @Override public void setHoldPrintTimeoutMillis(int millis) { }
            @Override protected void closePort() { }
        };
    }

    @Test
    public void portStatusReaderParsesTheAnswerOrTimesOut() throws Exception {
        // rawLength is taken from the 9 bytes of the answered frame.
        StarPrinterStatus status = new PortStatusReader(statusPort(new byte[]{0x23, (byte) 0x86, 0x08, 0, 0, 0, 0, 0, 0})).readStatus();
        assertEquals(9, status.rawLength);
        assertTrue(status.offline && status.etbAvailable);

        // A port that never answers makes readStatus throw instead of returning an empty status.
        assertThrows(StarIOPortException.class, () -> new PortStatusReader(statusPort(null)).readStatus());
    }
}
