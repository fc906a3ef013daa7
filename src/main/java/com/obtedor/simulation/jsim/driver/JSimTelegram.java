/*
 * Holds one JSim payload together with the id of the connection it arrived on; the connection code
 * tells payload kinds apart with instanceof. toString renders the telegram through
 * JsimTelegramBinder. If marshalling throws, it logs the exception through the core when one is
 * available and returns the class name followed by "[?]".
 */
package com.obtedor.simulation.jsim.driver;

import com.dalmelix.simulation.start.SimulationApplication;
import com.dalmelix.simulation.telegrams.Telegram;

import java.io.Serializable;

public class JSimTelegram implements Telegram, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Set by the receiving connection to its controller name, which is empty for clients.
     */
    private String connectionId;

    private Object payLoad;

    public JSimTelegram()
    {
    }

    public JSimTelegram(String connectionId, Object payload)
    {
        this.connectionId = connectionId;
        this.payLoad = payload;
    }

    public String getConnectionId()
    {
        return connectionId;
    }

    public void setConnectionId(String connectionId)
    {
        this.connectionId = connectionId;
    }

    public Object getPayLoad()
    {
        return payLoad;
    }

    public void setPayLoad(Object payLoad)
    {
        this.payLoad = payLoad;
    }

    public String toString()
    {
        try
        {
            return this.getClass().getSimpleName() + " " + JsimTelegramBinder.getInstance().marshal(this);
        }
        catch (Exception e)
        {
            if (SimulationApplication.getCore(null) != null)
            {
                SimulationApplication.getCore(null).logError(this, "ignore exception", e);
            }

            return this.getClass().getSimpleName() + " [?]"; // fallback
        }
    }
}
