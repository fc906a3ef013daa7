// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import java.util.HashSet;

public class SdxpCsErrorDirectionStructure {
	private String errorDirectionMark;
	private HashSet<String> ignoreErrors = new HashSet<>();
	public String getErrorDirectionMark() { return errorDirectionMark; }
	public void setErrorDirectionMark(String errorDirectionMark) { this.errorDirectionMark = errorDirectionMark; }
	public HashSet<String> getIgnoreErrors() { return ignoreErrors; }
	public void setIgnoreErrors(HashSet<String> ignoreErrors) { this.ignoreErrors = ignoreErrors; }
}
