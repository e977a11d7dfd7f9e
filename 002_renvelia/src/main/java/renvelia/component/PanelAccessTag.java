package renvelia.component;

/**
 *  Marker type for the package-private constructor of {@link ActivateActionListener}.
 */
class PanelAccessTag
{
}
