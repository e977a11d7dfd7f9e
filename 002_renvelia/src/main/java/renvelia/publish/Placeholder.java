/*
 * Empty package-private class with no fields or methods.
 */
package renvelia.publish;

class Placeholder
{
}
