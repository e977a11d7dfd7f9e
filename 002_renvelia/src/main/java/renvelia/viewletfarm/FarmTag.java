/*
 * Declares an empty package-private class with no fields or methods.
 */
package renvelia.viewletfarm;

class FarmTag
{
}
