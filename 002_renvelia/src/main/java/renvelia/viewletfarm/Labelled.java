package renvelia.viewletfarm;

/**
 * A part of the workspace that listens to the events of the OfferStore.
 */
public interface Labelled {

	void handleEvent(FieldEvent event);
}
