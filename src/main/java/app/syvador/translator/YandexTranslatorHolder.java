/*
 * Holds the one YandexTranslator built when this holder class is first used.
 */
package app.syvador.translator;

public abstract class YandexTranslatorHolder {
    public static final YandexTranslator translator = new YandexTranslator();
}
