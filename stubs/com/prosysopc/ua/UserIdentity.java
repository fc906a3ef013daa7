// Stand-in for the outside OPC UA client SDK com.prosysopc.ua (not served by any registry): only the members
// that ConnectorOPCUA calls. The OPC UA protocol work is handed to Eclipse Milo's client (sdk-client).
package com.prosysopc.ua;

/** The user a client logs on as; the no-argument form is the anonymous user. */
public class UserIdentity {
}
