// Stand-in for the outside library com.obtedor.socif.sdxp (SDXP telegram classes, not served by any registry):
// plain Jackson beans; the bean property names are the JSON wire format.
package com.obtedor.socif.sdxp.cs;

import com.obtedor.socif.sdxp.SdxpTelegram;
import java.util.ArrayList;
import java.util.List;

public class SdxpCsLocationParameterRequest extends SdxpTelegram {
	public SdxpCsLocationParameterRequest() { super("LOPREQ"); }
	private List<String> locations = new ArrayList<>();
	public List<String> getLocations() { return locations; }
	public void setLocations(List<String> locations) { this.locations = locations; }
}
