// Stand-in for the outside library com.raltaro.cuby (not served by any registry): base of the messages, prints all fields.
package com.raltaro.cuby.communication.messages;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public abstract class AbstractMessage implements IMessage {
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
