package com.starmicronics.starioextension;

/**
 * Reads one of the presenter's paper counters; getCount gives it after a successful parse (-1 before).
 */
public interface IPresenterPaperCounterParser extends IPeripheralCommandParser {
    enum Counter {
        Print, Retract
    }

    int getCount();

    Counter getCounter();
}
