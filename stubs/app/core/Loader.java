// Stand-in for the outside wrapper SDK that ScreenManager adapts: only what ScreenManager calls.
package app.core;

public class Loader
{
    public static void load(final int n) {
    }
}
