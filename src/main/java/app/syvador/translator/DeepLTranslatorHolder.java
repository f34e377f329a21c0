/*
 * Holds the one DeepLTranslator built when this holder class is first used.
 */
package app.syvador.translator;

public abstract class DeepLTranslatorHolder {

    public static final DeepLTranslator translator = new DeepLTranslator();
}
