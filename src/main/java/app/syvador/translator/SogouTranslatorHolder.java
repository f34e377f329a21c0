/*
 * Holds the one SogouTranslator built when this holder class is first used.
 */
package app.syvador.translator;

public abstract class SogouTranslatorHolder {

    public static final SogouTranslator translator = new SogouTranslator();

}
