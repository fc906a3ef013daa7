// Stand-in for the outside library com.obtedor.ocs (OCS/RCE client, not served by any registry): weight category of a carrier (only UNKNOWN is used).
package com.obtedor.ocs.telegram;

public enum WeightCategory {
	UNKNOWN
}
