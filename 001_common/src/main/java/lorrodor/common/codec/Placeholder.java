/*
 * Declares an empty package-private class with no fields or methods.
 */
package lorrodor.common.codec;

class Placeholder {
}
