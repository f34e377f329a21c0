/*
 * Plain data holder for one banner page, with no logic of its own.
 */
package plus.marketplace.data;

/**
 * One page of the marketplace intro banner: a title, a description and an animated sticker (the
 * sticker_index-th sticker of the set sticker_name).
 */
public class NotiMiniAppModel {
    public String title;
    public String description;
    public String sticker_name;
    public int sticker_index;
}
