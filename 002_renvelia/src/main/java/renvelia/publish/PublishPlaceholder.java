/*
 * Empty package-private class with no fields, methods or behavior.
 */
package renvelia.publish;

class PublishPlaceholder
{
}
