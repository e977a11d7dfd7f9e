/*
 * Empty class, passed as an ignored argument to ProjectLoadHandler's package constructor.
 */
package renvelia.command;

class ReleaseToken {
}
