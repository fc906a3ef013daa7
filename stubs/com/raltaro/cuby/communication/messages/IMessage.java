// Stand-in for the outside library com.raltaro.cuby (not served by any registry): marker of every Cuby message.
package com.raltaro.cuby.communication.messages;

public interface IMessage {
}
