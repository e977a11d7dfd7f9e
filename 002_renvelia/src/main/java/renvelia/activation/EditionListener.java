package renvelia.activation;

/**
 * Told when the edition the program runs as changes, after a licence key was applied or removed.
 */
public interface EditionListener {
	void editionChanged();
}
