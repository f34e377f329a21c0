/*
 * Holds the one BaiduTranslator built when this holder class is first used.
 */
package app.syvador.translator;

public abstract class BaiduTranslatorHolder {

    public static final BaiduTranslator translator = new BaiduTranslator();

}
