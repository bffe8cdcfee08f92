/*
 * Discards every message, including logException calls, which by default go to the empty debug.
 */
package com.veldetro.api.client2;

public class NoOpLogger implements Logger
{
    @Override
    public void verbose(String tag, String message) {}

    @Override
    public void debug(String tag, String message) {}

    @Override
    public void info(String tag, String message) {}

    @Override
    public void error(String tag, String message) {}
}
