// Stand-in for the outside wrapper SDK that ScreenManager adapts: every setting keeps its default.
package app.core;

public class Preferences
{
    public long getValue(final short section, final int key, final long def) {
        return def;
    }
}
