// Stand-in for the outside library com.raltaro.cuby (not served by any registry): the server asks a shuttle for its calibration result (header only).
package com.raltaro.cuby.communication.messages.shuttle;

public class CalibrationResultRequestMessage extends ShuttleMessage {
}
