/*
 * Declares an empty package-private class with no fields or methods.
 */
package renvelia.options;

class EmptyMarker{
}
