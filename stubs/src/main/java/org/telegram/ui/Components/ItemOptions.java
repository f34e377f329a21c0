// Stand-in for the host's ItemOptions (a popup menu of options): only the type is named here.
package org.telegram.ui.Components;

/**
 * Empty here; the host builds and shows the menu.
 */
public class ItemOptions {
}
