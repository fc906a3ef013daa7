// Stand-in for the outside library com.raltaro.cuby (not served by any registry): role of a maintenance UI user.
package com.raltaro.cuby.config;

public enum RoleName {
	OPERATOR, SSI
}
