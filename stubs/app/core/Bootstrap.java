// Stand-in for the outside wrapper SDK that ScreenManager adapts: only what ScreenManager calls.
package app.core;

public class Bootstrap
{
    public static void initialize() {
        ScreenManager.config = new Preferences();
    }

    public static void start() {
    }
}
