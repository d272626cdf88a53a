/*
 * Default network timeout: 30 * 1000 ms, which is 30 seconds.
 */
package app.config;

public final class NetworkConstants
{
    public static final Integer defaultTimeoutMs = 30 * 1000;
}
