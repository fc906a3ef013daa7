/*
 * Client form of the JSim link: initialize opens the wake-up pipe and an unconnected socket
 * channel, and the base class connects it to the given server address in connect().
 */
package com.obtedor.simulation.jsim.driver;

import com.dalmelix.simulation.telegrams.pcx.driver.ProtocolDecoder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.Pipe;
import java.nio.channels.SocketChannel;

public class JSimClient extends AbstractJSimTcpConnection
{
    public JSimClient(InetSocketAddress server, ProtocolDecoder decoder, TelegramHandler handler)
    {
        super(server, decoder, handler, Role.CLIENT);
    }

    @Override
    protected void initialize() throws IOException
    {
        signalPipe = Pipe.open();
        socketChannel = SocketChannel.open();        
    }
}
