/*
 * Copies a Cuby connector's customer name, location and logo into a new CustomerData and sets it
 * on the given CubyConfig.
 */
package com.dalmelix.simulation.functions;

import com.raltaro.cuby.config.CubyConfig;
import com.raltaro.cuby.config.CustomerData;
import com.dalmelix.simulation.entities.ConnectorCuby;

import java.io.IOException;
import java.util.Optional;

public class ExportCubyCustomerData
{

    /**
     * Name and location are set only when non-null and not blank, and the logo only when the
     * loader returns one; fields left unset keep CustomerData's own defaults.
     */
    static void setCustomerData(final CubyConfig config, final ConnectorCuby connector) throws IOException
    {
        final CustomerData cd = new CustomerData();
        if (connector.getCustomerName() != null && !connector.getCustomerName().isBlank())
        {
            cd.setName(connector.getCustomerName());
        }

        if (connector.getCustomerLocation() != null && !connector.getCustomerLocation().isBlank())
        {
            cd.setLocation(connector.getCustomerLocation());
        }

        final Optional<byte[]> logoByteArray = connector.loadCustomerLogoAsByteArray();
        logoByteArray.ifPresent(cd::setLogo);

        config.setCustomerData(cd);
    }
}
