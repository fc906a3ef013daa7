// Stand-in for the outside library com.raltaro.cuby (not served by any registry): the JAXB model of the Cuby server configuration
// (cubyConfig.xml). Elements are named after the fields; the schema is this stand-in's own.
@XmlAccessorType(XmlAccessType.FIELD)
package com.raltaro.cuby.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
