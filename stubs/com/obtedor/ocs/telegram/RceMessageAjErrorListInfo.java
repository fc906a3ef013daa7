// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): RCE info: one part of the error list of a circulation conveyor.
package com.obtedor.ocs.telegram;

import java.util.ArrayList;
import java.util.List;

public class RceMessageAjErrorListInfo extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private boolean listStart, listEnd;
	private int totalEntries;
	private List<ErrorListEntry> entries = new ArrayList<>();

	public RceMessageAjErrorListInfo() {
		super("Aj", EVENT);
	}

	public boolean isListStart() {
		return listStart;
	}

	public void setListStart(boolean listStart) {
		this.listStart = listStart;
	}

	public boolean isListEnd() {
		return listEnd;
	}

	public void setListEnd(boolean listEnd) {
		this.listEnd = listEnd;
	}

	public int getTotalEntries() {
		return totalEntries;
	}

	public void setTotalEntries(int totalEntries) {
		this.totalEntries = totalEntries;
	}

	public List<ErrorListEntry> getEntries() {
		return entries;
	}

	@Override
	void fields(RceCodec.Fields f) {
		super.fields(f);
		listStart = f.bool("listStart", listStart);
		listEnd = f.bool("listEnd", listEnd);
		totalEntries = f.i32("totalEntries", totalEntries);
		int n = f.i32("entries", entries.size());
		for (int i = 0; i < n; i++) {
			ErrorListEntry e = f.reading() ? new ErrorListEntry() : entries.get(i);
			e.fields(f);
			if (f.reading()) {
				entries.add(e);
			}
		}
	}
}
