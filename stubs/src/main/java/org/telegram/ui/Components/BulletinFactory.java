// Stand-in for the host's BulletinFactory: the bulletins of a screen or of a container.
package org.telegram.ui.Components;

import android.widget.FrameLayout;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

public class BulletinFactory {

    private final FrameLayout container;

    private BulletinFactory(FrameLayout container) {
        this.container = container;
    }

    public static BulletinFactory of(BaseFragment fragment) {
        return new BulletinFactory(fragment.getLayoutContainer());
    }

    /**
     * The resources provider is ignored here; the host uses it for the bulletin's colours.
     */
    public static BulletinFactory of(FrameLayout container, Theme.ResourcesProvider resourcesProvider) {
        return new BulletinFactory(container);
    }

    /** The animation resource is not played here; the text is shown. */
    public Bulletin createSimpleBulletin(int iconRawId, CharSequence text) {
        return new Bulletin(container, text);
    }

    public static Bulletin createSaveToGalleryBulletin(BaseFragment fragment, boolean video, Theme.ResourcesProvider resourcesProvider) {
        return new Bulletin(fragment.getLayoutContainer(), LocaleController.getString(video ? R.string.VideoSavedHint : R.string.PhotoSavedHint));
    }

    public Bulletin createCopyBulletin(String message) {
        return new Bulletin(container, message);
    }
}
