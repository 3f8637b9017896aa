// Stand-in for the outside wrapper SDK that ScreenManager adapts: the type of its registered handlers.
package app.core;

public interface Handler
{
}
