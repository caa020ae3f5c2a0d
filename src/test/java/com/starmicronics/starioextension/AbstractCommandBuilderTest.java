/*
 * Checks that the wrapping append methods of the line-mode builder emit a set command, the data
 * and a reset command, and that getCommands joins all appends in call order.
 */
package com.starmicronics.starioextension;

import static com.starmicronics.starioextension.StandardCommandBuilderTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbstractCommandBuilderTest {
    @Test
    public void wrappersResetWhatTheySetAndGetCommandsJoinsInOrder() {
        ICommandBuilder builder = lineMode();
        // A builder that has had nothing appended returns an empty array, not null.
        assertEquals(0, builder.getCommands().length);
        builder.appendAlignment("a".getBytes(), ICommandBuilder.AlignmentPosition.Right);
        builder.appendMultiple("b".getBytes(), 2, 3);
        builder.appendEmphasis("c".getBytes());
        builder.appendInvert("d".getBytes());
        builder.appendUnderLine("e".getBytes());
        builder.appendRaw((byte) 'f');

        // appendMultiple with 2 and 3 comes out as 2 and 1 before "b", each one less than given
        // and in swapped order, and its reset is 0 0.
        assertArrayEquals(bytes(ESC, GS, 'a', 2, "a", ESC, GS, 'a', 0, ESC, 'i', 2, 1, "b", ESC, 'i', 0, 0,
                ESC, 'E', "c", ESC, 'F', ESC, '4', "d", ESC, '5', ESC, '-', 1, "e", ESC, '-', 0, "f"), builder.getCommands());
    }
}
