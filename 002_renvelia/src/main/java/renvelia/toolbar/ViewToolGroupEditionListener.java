/*
 * On an edition change, clears the shared ViewToolGroup instance by setting it to null.
 */
package renvelia.toolbar;

class ViewToolGroupEditionListener implements renvelia.activation.EditionListener {
    public void editionChanged() {
        ViewToolGroup.setInstance((ViewToolGroup)null);
    }
}
