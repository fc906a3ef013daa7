/*
 * Server form of the JSim link: initialize opens the wake-up pipe and a non-blocking server socket
 * bound to the inherited address, and the base class then accepts a connection whenever none is
 * open. The controller name given here becomes the connection id of received telegrams.
 */
package com.obtedor.simulation.jsim.driver;

import com.dalmelix.simulation.telegrams.pcx.driver.ProtocolDecoder;

import java.io.IOException;
import java.nio.channels.Pipe;
import java.nio.channels.ServerSocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JSimServer extends AbstractJSimTcpConnection
{
    private static final Logger log = LoggerFactory.getLogger(JSimServer.class);

    public JSimServer(String controllerName, int port, ProtocolDecoder decoder, TelegramHandler handler)
    {
        super(controllerName, port, decoder, handler, Role.SERVER);
    }

    @Override
    protected void initialize() throws IOException
    {
        signalPipe = Pipe.open();
        socketChannel = ServerSocketChannel.open();
        socketChannel.configureBlocking(false);
        ((ServerSocketChannel)socketChannel).socket().bind(address);
        log.info("listening [" + ((ServerSocketChannel)socketChannel).socket() + "]");
    }
}
