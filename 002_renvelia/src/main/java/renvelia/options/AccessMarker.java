/*
 * An empty class used as a parameter type by EditorDocument's package constructor.
 */
package renvelia.options;

class AccessMarker{
}
