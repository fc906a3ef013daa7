// Stand-in for the outside library com.raltaro.cuby (not served by any registry): the server asks a shuttle for its health states (header only).
package com.raltaro.cuby.communication.messages.shuttle;

public class HealthStateRequestMessage extends ShuttleMessage {
}
