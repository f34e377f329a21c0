/*
 * Holds the one TranSmartTranslator built when this holder class is first used.
 */
package app.syvador.translator;

public abstract class TranSmartTranslatorHolder {

    public static final TranSmartTranslator translator = new TranSmartTranslator();

}
