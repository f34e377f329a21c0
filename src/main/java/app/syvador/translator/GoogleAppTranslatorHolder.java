/*
 * Holds the one GoogleAppTranslator built when this holder class is first used.
 */
package app.syvador.translator;

public abstract class GoogleAppTranslatorHolder {

    public static final GoogleAppTranslator translator = new GoogleAppTranslator();

}
