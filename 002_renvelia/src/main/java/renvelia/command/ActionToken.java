/*
 * Empty package-private class with no fields, methods or constructors.
 */
package renvelia.command;

class ActionToken {
}
