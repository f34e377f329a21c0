// Stand-in for the host's FlickerLoadingView: the grey placeholder shown while media loads.
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.telegram.ui.ActionBar.Theme;

public class FlickerLoadingView extends View {

    public static final int PHOTOS_TYPE = 2;

    private final Theme.ResourcesProvider resourcesProvider;
    private int colorKey = Theme.key_listSelector;

    public FlickerLoadingView(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.resourcesProvider = resourcesProvider;
    }

    public void setViewType(int type) {
    }

    public void setIsSingleCell(boolean value) {
    }

    public void setColors(int key1, int key2, int key3) {
        colorKey = key2;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Theme.getColor(colorKey, resourcesProvider));
    }
}
