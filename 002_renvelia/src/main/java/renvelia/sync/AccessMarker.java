/*
 * Command-line tool and helper that send one string to a SOAP update service through Apache SOAP
 * RPC. main reads the service URL and the value from its arguments and hands them to
 * invokeService. invokeService builds a Call bound to a fixed target object URI with SOAP encoding
 * and an HTTP transport, then invokes the remote method of the same name. A fault in the response
 * becomes an Exception.
 */
package renvelia.sync;

class AccessMarker
{

    AccessMarker()
    {
    }
}
