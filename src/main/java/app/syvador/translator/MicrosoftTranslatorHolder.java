/*
 * Holds the one MicrosoftTranslator built when this holder class is first used.
 */
package app.syvador.translator;

public abstract class MicrosoftTranslatorHolder {

    public static final MicrosoftTranslator translator = new MicrosoftTranslator();

}
