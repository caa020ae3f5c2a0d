package com.starmicronics.starioextension;

/**
 * Builds presenter commands. CommandBuilderFactory creates one; getCommands returns every command
 * appended so far, in order.
 */
public interface IPresenterCommandBuilder {
    void appendClearPaperCounter();

    void appendOperation(PresenterSetting setting);

    byte[] getCommands();
}
