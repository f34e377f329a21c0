/*
 * Returns a fixed bot username through a static getter; the value is a compile-time constant and
 * cannot change at run time.
 */
package plus;

/**
 * Build-time settings of the app.
 */
public class PlusBuildVars {

    /** The bot that signs the user in to the app's back end (HomeActivity asks it by inline query). */
    private static final String BOT_USERNAME = "plus_market_bot";

    public static String getBot() {
        return BOT_USERNAME;
    }
}
