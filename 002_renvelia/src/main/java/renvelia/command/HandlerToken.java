/*
 * Empty class, passed as an ignored argument to FileOpenHandler's package constructor.
 */
package renvelia.command;

class HandlerToken {
}
