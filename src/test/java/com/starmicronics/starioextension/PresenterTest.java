/*
 * Tests the presenter builders: the operation and counter-clear commands, the settings that
 * appendOperation refuses, and the paper counter parser. The parser's send command depends on the
 * chosen Counter, and parse only accepts a reply that echoes that same command followed by the
 * full count.
 */
package com.starmicronics.starioextension;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.starmicronics.starioextension.IPeripheralCommandParser.ParseResult;
import com.starmicronics.starioextension.IPresenterPaperCounterParser.Counter;
import com.starmicronics.starioextension.PresenterSetting.Mode;
import com.starmicronics.starioextension.PresenterSetting.PaperRetractFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PresenterTest {
    @Test
    public void operationAndCounterClear() {
        IPresenterCommandBuilder builder = CommandBuilderFactory.createPresenterCommandBuilder();
        builder.appendClearPaperCounter();
        builder.appendOperation(new PresenterSetting(Mode.LoopHold, PaperRetractFunction.Retract, 1000));
        assertArrayEquals(new byte[]{27, 22, 49, 2, 27, 22, 50, 0}, builder.getCommands());
    }

    @Test
    public void operationRejectsRetractWithoutHoldAndHoldTimeOutOfRange() {
        IPresenterCommandBuilder builder = CommandBuilderFactory.createPresenterCommandBuilder();
        // Retract is refused with a mode that does not hold the paper.
        assertThrows(IllegalArgumentException.class, () -> builder.appendOperation(
                new PresenterSetting(Mode.NoLoopNoHold, PaperRetractFunction.Retract, 1000)));
        // A hold time of 127501 is out of range.
        assertThrows(IllegalArgumentException.class, () -> builder.appendOperation(
                new PresenterSetting(Mode.NoLoopHold, PaperRetractFunction.Eject, 127501)));
    }

    @Test
    public void paperCounter() {
        assertArrayEquals(new byte[]{27, 22, 51, 0},
                CommandBuilderFactory.createPresenterPaperCounterParser(Counter.Print).createSendCommands());
        IPresenterPaperCounterParser parser = CommandBuilderFactory.createPresenterPaperCounterParser(Counter.Retract);
        assertArrayEquals(new byte[]{27, 22, 51, 1}, parser.createSendCommands());

        // The reply has a stray byte before and after the echoed command, so the parser has to
        // find the command inside the buffer.
        byte[] reply = {65, 27, 22, 51, 1, 0, 1, 0, (byte) 200, 66};
        // A length of 8 ends before the count bytes are complete, so the parse is Invalid.
        assertEquals(ParseResult.Invalid, parser.parse(reply, 8));
        assertEquals(ParseResult.Success, parser.parse(reply, reply.length));
        // The count bytes 0, 1, 0, 200, read with the most significant byte first, give 65536 +
        // 200.
        assertEquals(65536 + 200, parser.getCount());
        // The echoed selector byte is 1, which matches the Retract command and not the Print one,
        // so a Print parser rejects the same reply.
        assertEquals(ParseResult.Invalid,
                CommandBuilderFactory.createPresenterPaperCounterParser(Counter.Print).parse(reply, reply.length));
    }
}
