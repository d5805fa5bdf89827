package cache;

/**
 * A cache that holds at most a fixed number of entries.
 */
public class BoundedCache
{
    public final int bound;

    public BoundedCache(final int bound)
    {
        this.bound = bound;
    }
}
