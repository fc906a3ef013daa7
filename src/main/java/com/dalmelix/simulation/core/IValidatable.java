/*
 * Objects add their validation problems to a caller-supplied list and offer a short text form.
 */
package com.dalmelix.simulation.core;

import com.dalmelix.simulation.editor.ValidationMessage;

import java.util.List;

public interface IValidatable {

	String getId();

	void onValidate(List<ValidationMessage> messages);

	default String toShortString() {
		return this.toString();
	}

}
