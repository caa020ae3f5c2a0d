/*
 * Requests and decodes one of two paper counters: createSendCommands builds a four-byte request,
 * and parse finds the same four bytes in a response and reads the count after them. count stays -1
 * until a parse succeeds.
 */
package com.starmicronics.starioextension;

import java.util.HashMap;

public class PresenterPaperCounterParser implements IPresenterPaperCounterParser {

    PresenterPaperCounterParser(IPresenterPaperCounterParser.Counter counter)
    {
        this.counter = counter;
        count = -1;
        // Print maps to 0 and Retract to 1; any other counter makes get return null, and unboxing
        // it throws NullPointerException here in the constructor.
        counterCode = new HashMap<IPresenterPaperCounterParser.Counter, Byte>() {{
            put(IPresenterPaperCounterParser.Counter.Print, (byte) 0);
            put(IPresenterPaperCounterParser.Counter.Retract, (byte) 1);
        }}.get(counter);
    }

    @Override
    public byte[] createSendCommands()
    {
        return new byte[]{27, 22, 51, counterCode};
    }

    @Override
    public int getCount()
    {
        return count;
    }

    @Override
    public IPresenterPaperCounterParser.Counter getCounter()
    {
        return counter;
    }

    @Override
    public IPeripheralCommandParser.ParseResult parse(byte[] response, int size)
    {
        if (size < 8)
            return IPeripheralCommandParser.ParseResult.Invalid;

        // Tries each start where a full eight-byte record fits, e.g. size 10 checks offsets 0-2;
        // the first match wins, and on failure count keeps its earlier value.
        for (int i = 0; i <= size - 8; i++)
        {
            if ((response[i] == 27) && (response[i + 1] == 22) && (response[i + 2] == 51) && (response[i + 3] == this.counterCode))
            {
                // the count follows the four-byte header in four unsigned bytes, highest first
                this.count = (((response[i + 4] & 0xFF) << 24) + ((response[i + 5] & 0xFF) << 16) + ((response[i + 6] & 0xFF) << 8) + (response[i + 7] & 0xFF));

                return IPeripheralCommandParser.ParseResult.Success;
            }

        }

        return IPeripheralCommandParser.ParseResult.Invalid;
    }

    private int count;

    private IPresenterPaperCounterParser.Counter counter;

    private byte counterCode;
}
