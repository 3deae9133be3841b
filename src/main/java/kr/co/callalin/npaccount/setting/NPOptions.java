package kr.co.callalin.npaccount.setting;

/** SDK options from the game: the game platform switch and MAP's console logging. */
public class NPOptions {
    /**
     * A plain holder. The flags are false and mapLogLevel is null until the game sets them.
     */
    public boolean enableGamePlatform;
    public boolean mapConsoleLoggingEnabled;
    public String mapLogLevel;
}
