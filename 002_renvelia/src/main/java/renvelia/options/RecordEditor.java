package renvelia.options;

/**
 * A card of the options dialog. It binds its controls to the current profile,
 * loads them from the scene being edited, saves them back to the scene and
 * into the profile, and tells whether its values can be applied.
 */
public interface RecordEditor extends Selectable {
}
