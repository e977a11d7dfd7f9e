package renvelia.component;

/**
 *  Marker type for the package-private constructors of the ConfigDialog listeners.
 */
class ComboAccessTag
{
}
