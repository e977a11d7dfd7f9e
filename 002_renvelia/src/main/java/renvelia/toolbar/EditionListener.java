package renvelia.toolbar;

class EditionListener implements renvelia.activation.EditionListener {
    public void editionChanged() {
        ViewToolGroup.setInstance((ViewToolGroup)null);
    }
}
