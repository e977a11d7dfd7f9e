/*
 * Declares a package-private class with no fields, methods or behavior.
 */
package renvelia.activation;

class EmptyMarker {
}
