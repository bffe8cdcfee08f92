/*
 * Logging sink with four levels; by default logException passes only the context text to debug and
 * ignores the exception.
 */
package com.veldetro.api.client2;

public interface Logger
{
    void verbose(String tag, String message);
    default void logException(String tag, String context, Exception e)
    {
        debug(tag, context);
    }
    void debug(String tag, String message);
    void info(String tag, String message);
    void error(String tag, String message);
}
