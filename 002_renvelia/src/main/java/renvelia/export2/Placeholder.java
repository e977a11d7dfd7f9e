/*
 * Declares an empty package-private class with no members or behavior.
 */
package renvelia.export2;

class Placeholder {}
