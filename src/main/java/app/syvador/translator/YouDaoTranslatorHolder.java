/*
 * Holds the one YouDaoTranslator built when this holder class is first used.
 */
package app.syvador.translator;

public abstract class YouDaoTranslatorHolder {

    public static final YouDaoTranslator translator = new YouDaoTranslator();

}
