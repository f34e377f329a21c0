/*
 * Holds the one LingoTranslator built when this holder class is first used.
 */
package app.syvador.translator;

public abstract class LingoTranslatorHolder {

    public static final LingoTranslator translator = new LingoTranslator();

}
