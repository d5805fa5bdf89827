package database;

/**
 * When the rating prompt may appear and the texts of its buttons.
 */
public class RateAppConfig
{
    public int INITIAL_LAUNCH_TIMES;
    public int INITIAL_LAUNCH_DAYS;
    public int RATE_BUTTON_TEXT;
    public int LATER_BUTTON_TEXT;
}
