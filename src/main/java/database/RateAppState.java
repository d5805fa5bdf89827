package database;

import java.util.Date;

/**
 * The rating prompt's configuration and the launch data that MainActivity reads from preferences.
 */
public class RateAppState
{
    public static RateAppConfig config;
    public static Date lastDate;
    public static int launchTimes;
    public static boolean optOut;
}
