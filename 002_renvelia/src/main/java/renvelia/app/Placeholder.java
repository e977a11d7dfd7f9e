/*
 * Empty class that serves as the type of SuffixFilter's second constructor parameter.
 */
package renvelia.app;

class Placeholder {
}
