/*
 * A ListProperty of strings where each row has a single "value" field, and toStrings and toElement
 * wrap and unwrap a one-element array. checkRow always returns null, so check accepts every row.
 * The allowed values can be set directly or are filled once from allowedProvider when editing is
 * prepared, and allowOther is only stored here.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.IPropertyContainer;

import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;

public class StringListProperty extends ListProperty<String> {
	private static final long serialVersionUID = 1L;
		
	protected String[] allowed;
	protected boolean allowOther;
	protected Function<IPropertyContainer, String[]> allowedProvider;
	
	public StringListProperty() {
		super();
	}
	
	public StringListProperty(String key, List<String> propertyValues) {
		super(key, propertyValues);		
	}	

	@Override
	public String[] getFieldNames() {
		return new String[] { "value" };
	}		
	@Override
	public boolean check(String[] args) {
		return this.checkRow(args) == null;
	}
			
	@Override
	public Pair<Integer, String> checkRow(String[] args) {				
		return null;
	}
		
	@Override
	public String[] toStrings(String e) {				
		return new String[] { e };
	}

	@Override
	public String toElement(String[] args) {				
		// An empty row array gives a null element instead of throwing.
		return args.length > 0 ? args[0] : null;
	}
				
	@Override
	public void onPrepareForEdit(IPropertyContainer entity) {
		super.onPrepareForEdit(entity);
		// The provider is only consulted while allowed is still null, so the first container's
		// result is kept for later edits unless setAllowed(null) clears it.
		if (this.allowedProvider != null && this.allowed == null) {
			this.allowed = allowedProvider.apply(entity);
		}
	}

	public void setAllowed(String[] allowed) {
		this.allowed = allowed;
	}

	public String[] getAllowed() {
		return this.allowed;
	}
	
	public void setAllowedProvider(Function<IPropertyContainer, String[]> allowedProvider) {
		this.allowedProvider = allowedProvider;
	}
		
	public Function<IPropertyContainer, String[]> getAllowedProvider() {
		return this.allowedProvider;
	}
	
	public void setAllowOther(boolean allowOther) {
		this.allowOther = allowOther;
	}

	public boolean isAllowOther() {
		return this.allowOther;
	}	
}
