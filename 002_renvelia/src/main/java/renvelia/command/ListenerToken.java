/*
 * Empty class, passed as an ignored argument to ProjectReloadListener's package constructor.
 */
package renvelia.command;

class ListenerToken {
}
