/*
 * Runs one JSim telegram link over TCP, as server or client, on a listener thread started by
 * start(). Other threads pass marshalled telegrams to queueMessageToSoc, which puts them in a
 * one-slot queue and writes a byte into signalPipe. The listener's selector wakes on that pipe or
 * on socket data. An outgoing Box or Update stays at the head of the queue until a Quit with the
 * matching hashcode arrives, and is resent every second until then; an idle link sends a KeepAlive
 * after six seconds. Received Box and Update telegrams go to the TelegramHandler, and a failure
 * drops the connection and retries after a pause.
 */
package com.obtedor.simulation.jsim.driver;

import com.dalmelix.simulation.telegrams.pcx.driver.AbstractTCPConnection;
import com.dalmelix.simulation.telegrams.pcx.driver.ProtocolDecoder;
import com.obtedor.simulation.telegrams.jsim.content.Box;
import com.obtedor.simulation.telegrams.jsim.content.KeepAlive;
import com.obtedor.simulation.telegrams.jsim.content.Quit;
import com.obtedor.simulation.telegrams.jsim.content.Update;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.Pipe;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractJSimTcpConnection extends AbstractTCPConnection<SelectableChannel> implements Runnable
{
    /**
     * Telegram logging uses a shared named logger rather than one named after this class.
     */
    private static final Logger log = LoggerFactory.getLogger("com.dalmelix.simulation.logger.telegram");
    protected static final String VERSION_NUMBER = "1.0";

    /**
     * Pause between connection attempts in outerLoop: 1000 ms, which the log reports as 1 second.
     */
    private static final int RETRY_CONNECT_MILLIS = 1000;
    
    /**
     * Select timeouts in milliseconds. An idle link waits 6000 ms before sending a KeepAlive,
     * while an unacknowledged telegram is resent after 1000 ms.
     */
    private static final int ACTIVITY_TIMEOUT_SEND_KEEP_ALIVE = 6000;
    private static final int ACTIVITY_TIMEOUT_ACKNOWLEDGE     = 1000;

    protected Map<SelectableChannel, ByteBuffer> buffers = null;

    protected final String controllerName;

    /**
     * Volatile because shutdown sets it from a caller's thread while the listener thread polls it
     * in both loops.
     */
    private volatile boolean shutdownNow;

    /**
     * True from sending a Box or Update until its matching Quit arrives. While it is true,
     * checkQueue sends nothing new.
     */
    public boolean waitingForAck;

    /**
     * Replaced by each outgoing telegram; writeTelegram flips it before sending.
     */
    protected ByteBuffer writeBuffer = ByteBuffer.allocate(DEFAULT_BUFFER_SIZE);

    /**
     * Reused for every socket read and cleared at the start of readMsg.
     */
    private final ByteBuffer readBuffer = ByteBuffer.allocate(DEFAULT_BUFFER_SIZE);

    private Selector theSelector;

    /**
     * Wake-up channel created by initialize: queueMessageToSoc writes one byte to the sink, and
     * the listener thread selects on the source.
     */
    protected Pipe signalPipe;

    /**
     * One byte is written per queued message. Only its count matters, so it is rewound before each
     * write.
     */
    private final ByteBuffer signalByte = ByteBuffer.allocate(1);

    /**
     * Each select round drains one wake-up byte. Further pending bytes keep the pipe readable, so
     * the next select returns at once.
     */
    private final ByteBuffer signalRcvByte = ByteBuffer.allocate(1);

    /**
     * The connected socket obtained by connect(). Null means there is no link, and outerLoop then
     * connects again.
     */
    protected ByteChannel byteChannel;

    /**
     * Capacity of one: a second message waits up to 100 ms in offer and is refused if the slot
     * stays full. The head is only peeked while its acknowledge is awaited, so it can be resent.
     */
    protected final BlockingQueue<byte[]> toSocMsgQueue = new LinkedBlockingQueue<byte[]>(1);

    /**
     * Current select timeout, switched between the two constants by checkQueue and
     * handleAckTelegram.
     */
    private int activityTimeout = ACTIVITY_TIMEOUT_SEND_KEEP_ALIVE;

    private byte[] rawTelegram;

    /**
     * Last decoded telegram; handleTelegramFromJSim and the handlers it calls read it from here.
     */
    protected JSimTelegram receivedMessage;

    /**
     * Hashcode of the Box or Update awaiting acknowledge. An incoming Quit counts only if its
     * hashcode equals this value.
     */
    private String hashcodeId;
    
    public static enum Role
    {
        SERVER,
        CLIENT;
    }
   
    /**
     * May be null; received data telegrams and acknowledges are then only logged.
     */
    protected final TelegramHandler handler;
    /**
     * Chooses between accept and an outgoing connect in connect().
     */
    private final Role role;

    /**
     * Server form: controllerName is stamped on every received data telegram as its connection id.
     */
    public AbstractJSimTcpConnection(String controllerName, int port, ProtocolDecoder protocolDecoder, TelegramHandler handler, Role role)
    {
        super(port);
        this.controllerName = controllerName;
        this.handler = handler;
        this.protocolDecoder = protocolDecoder;
        this.role = role;
    }


    /**
     * Client form: the connection id stamped on received telegrams stays empty.
     */
    public AbstractJSimTcpConnection(InetSocketAddress server, ProtocolDecoder protocolDecoder, TelegramHandler handler, Role role)
    {
        super(server);

        this.controllerName = "";
        this.handler = handler;
        this.protocolDecoder = protocolDecoder;
        this.role = role;
    }

    /**
     * Must create signalPipe and socketChannel. start calls it, and connect calls it again
     * whenever socketChannel is null.
     */
    protected abstract void initialize() throws IOException;

    /**
     * Opens the channels on the caller's thread, then runs the connect, select and handle loop on
     * a new thread. Errors from initialize reach the caller, later ones do not.
     */
    public void start() throws IOException
    {
        initialize();
        Thread listener = new Thread(this);
        listener.start();
    }

    /**
     * Called by producer threads and by sendKeepAlive on the listener thread. Returns false while
     * shutting down, when no channel is open, or when the slot stays full for 100 ms. On success,
     * the pipe byte makes the selector return so checkQueue sends the message.
     */
    public synchronized boolean queueMessageToSoc(byte[] msg) throws IOException, InterruptedException
    {
        if (shutdownNow)
        {
            log.warn("JSIM: Unable to send message to SOC. Shutting down");
            return false;
        }
        
        if (channel == null)
        {
            return false;
        }

        assert (msg != null);

        boolean success = toSocMsgQueue.offer(msg, 100, TimeUnit.MILLISECONDS);
        if (success)
        {
            signalByte.rewind();
            signalPipe.sink().write(signalByte);
        }
        else
        {
            log.warn("JSIM: Unable to send message to SOC. Previous message from the queue was not sent");
            return false;
        }

        return true;
    }
    
    /**
     * Body of the listener thread. However outerLoop ends, the connection is disconnected and the
     * selector closed, and errors during that cleanup are ignored.
     */
    public void run()
    {
        try
        {
            try
            {
                theSelector = Selector.open();

                outerLoop(theSelector);
            }
            catch (IOException ioe)
            {
                handleSelectorException(ioe);
            }
        }
        finally
        {
            try
            {
                disconnect();
            }
            catch (final Exception e)
            {
                
            }
            if (theSelector != null)
            {
                try
                {
                    theSelector.close();
                }
                catch (final Exception e)
                {
                    
                }
            }
        }
    }

    /**
     * Keeps the link up until shutdown. Each round connects, sends any queued message, registers
     * the pipe source and the socket for reading, and hands over to innerLoop. An exception from
     * any step is logged, the connection is dropped and byteChannel is cleared, so the next round
     * connects afresh.
     */
    private void outerLoop(Selector selector)
    {
        while (!shutdownNow)
        {            
            // try to connect, if failed wait for a second
            try
            {                
                connect();
                
                checkQueue();
                
                if (byteChannel != null)
                {
                    Pipe.SourceChannel pipeSourceChannel = signalPipe.source();
                    // Both channels must be non-blocking before register, which otherwise throws
                    // IllegalBlockingModeException.
                    pipeSourceChannel.configureBlocking(false);
                    ((SelectableChannel)byteChannel).configureBlocking(false);
                    SelectionKey pipeSelectionKey = pipeSourceChannel.register(selector, SelectionKey.OP_READ);
                    SelectionKey soc = ((SelectableChannel)byteChannel).register(selector, SelectionKey.OP_READ);

                    try
                    {                      
                        // handle selects/receive/send messages (loop till exception)
                        innerLoop(selector, pipeSelectionKey,
                                soc, pipeSourceChannel);
                    }
                    finally
                    {
                        // Cancelling the socket key lets a new socket be registered with the same
                        // selector after a reconnect. The pipe key stays, and registering the pipe
                        // source again returns that existing key.
                        soc.cancel();
                    }
                }
                else
                {
                    // With no channel, the thread waits here and again below, so such a round
                    // lasts about two seconds.
                    sleepUntilNextRetry(RETRY_CONNECT_MILLIS);
                }
            }
            catch (Exception e)
            {
                log.warn("JSIM: exception occurred: " + e.toString());

                disconnect();
                byteChannel = null;              
                
            }

            if (!shutdownNow)
            {
                log.debug("JSIM: Will attempt to reconnect in "
                        + (RETRY_CONNECT_MILLIS / 1000)
                        + " seconds.");
                sleepUntilNextRetry(RETRY_CONNECT_MILLIS);
            }
        }
    }

    private void sleepUntilNextRetry(int retryConnectMillis)
    {
        try
        {
            Thread.sleep(retryConnectMillis);
        }
        catch (InterruptedException e)
        {
            log.warn("JSIM: Error when trying to sleep. Timeout: " + retryConnectMillis + "[ms] "
                    );
        }
    }

    /**
     * Runs until shutdown or an exception. Each pass first tries to decode from socket data, and
     * only when no complete telegram is available does it wait in select for up to activityTimeout
     * ms. A pipe signal sends a queued message, readable socket data is decoded, and zero ready
     * channels count as a timeout.
     */
    private void innerLoop(Selector selector, SelectionKey pipeSelectionKey, SelectionKey socSelectionKey, Pipe.SourceChannel pipeSourceChannel)
                                                                                                                         throws Exception
    {        
        while (!shutdownNow)
        {
            // check if we can read from the SOC
            JSimTelegram t = readMsg();
            if (t == null)
            {
                int changedChannelCount = selector.select(activityTimeout);
                Set<SelectionKey> selectedKeys = selector.selectedKeys();

                // check if our pipe signalled new messages to write...

                if (selectedKeys.contains(pipeSelectionKey))
                {
                    signalRcvByte.clear();
                    pipeSourceChannel.read(signalRcvByte);
                    checkQueue();
                }

                if (selectedKeys.contains(socSelectionKey))
                {
                    t = readMsg();
                }

                // The wakeup from shutdown also makes select return zero, so the shutdown branch
                // below then disconnects.
                if (changedChannelCount == 0)
                {
                    // when we reach this point, we have hit a timeout
                    checkQueue();
                    if (shutdownNow)
                    {                        
                        disconnect();
                    }
                    else if (waitingForAck)
                    {
                        log.debug("JSIM: resending last telegram.");
                        // Resends the head of the queue, which checkQueue sent and
                        // handleAckTelegram has not yet removed, so hashcodeId still matches it.
                        byte[] msg = toSocMsgQueue.peek();
                        writeBuffer = byteArrayToByteBuffer(msg);
                        writeTelegram(writeBuffer);
                    }
                    else
                    {
                        // The KeepAlive goes through the queue. Its pipe byte wakes the next
                        // select, and checkQueue then sends it; setHaschcodeForWaitingQuit removes
                        // it at once because no acknowledge is expected.
                        sendKeepAlive();
                        log.debug("JSIM: sending alive telegram");
                    }
                }
                // The selector keeps keys in selectedKeys until they are removed, so clearing them
                // stops the next pass from seeing stale readiness.
                selectedKeys.clear();
            }
            if (t != null)
            {
                handleTelegramFromJSim();
            }
        }
    }

    /**
     * Sets up only what is missing, so an open link is left alone and a dropped one is rebuilt.
     * The server accepts and the client connects through the base class, and either way the base
     * class channel becomes byteChannel.
     */
    protected void connect() throws Exception
    {
        if (this.role == Role.SERVER)
        {
            if (socketChannel == null)
            {
                initialize();
            }

            if (byteChannel == null)
            {
                super.accept();
                byteChannel = (ByteChannel)channel;
            }
        }
        else
        {
            if (socketChannel == null)
            {
                initialize();
            }
            
            if (byteChannel == null)
            {
                super.connect();
                byteChannel = (ByteChannel)channel;
            }
        }
    }

    /**
     * After the flag is set, waits at most 50 × 20 ms = 1 s for the queued message to leave the
     * queue; an interrupt ends the wait early. It then wakes the selector and closes both pipe
     * ends.
     */
    public synchronized void shutdown()
    {
        shutdownNow = true;
        int i;

        if (toSocMsgQueue.size() > 0)
        {
            log.debug("JSIM: waiting for last message to be sent");
            i = 0;
            while ((i < 50) && (toSocMsgQueue.size() != 0))
            {
                try
                {
                    Thread.sleep(20);
                    i++;
                }
                catch (InterruptedException e)
                {
                    break;
                }
            }
        }

        try
        {
            if (theSelector != null)
            {
                theSelector.wakeup();
            }

            signalPipe.sink().close();
            signalPipe.source().close();
        }
        catch (IOException e)
        {
            handleIOException(e);
        }

        if (toSocMsgQueue.size() > 0)
        {
            toSocMsgQueue.peek();
        }
    }

    /**
     * Sends the head of the queue only if connected and no acknowledge is pending. It only peeks,
     * so the message stays until acknowledged or until setHaschcodeForWaitingQuit removes it. The
     * select timeout then becomes 1000 ms while an acknowledge is awaited and 6000 ms otherwise.
     */
    private void checkQueue() throws Exception
    {
        if (byteChannel != null)
        {
            if (!waitingForAck)
            {
                if (!toSocMsgQueue.isEmpty())
                {
                    byte[] t = toSocMsgQueue.peek();
                    log.debug("JSIM:  sending BOX " + new String(t));
                    writeBuffer = byteArrayToByteBuffer(t);
                    writeTelegram(writeBuffer);
                    setHaschcodeForWaitingQuit(writeBuffer);
                    activityTimeout = waitingForAck ? ACTIVITY_TIMEOUT_ACKNOWLEDGE : ACTIVITY_TIMEOUT_SEND_KEEP_ALIVE;
                }
            }
        }
    }

    /**
     * Returns the decoded telegram, also stored in receivedMessage, or null. A negative result
     * from receive yields null without decoding.
     */
    private JSimTelegram readMsg() throws Exception
    {
        readBuffer.clear();
        // also with no new bytes: the decoder may hold further frames of an earlier read
        if (receive(readBuffer) >= 0)
        {
            readBuffer.flip();
            rawTelegram = protocolDecoder.decode(readBuffer);
            if (rawTelegram != null)
            {                    
                // The frame becomes a String in the platform default charset before unmarshalling.
                receivedMessage = JsimTelegramBinder.getInstance().unmarshal(new String(rawTelegram));
                return receivedMessage;
            }
            return null;
        }
        // returns null when there is nothing to read
        return null;
    }

    /**
     * A Quit payload acknowledges a telegram sent by this side, and every other payload is treated
     * as data.
     */
    private void handleTelegramFromJSim() throws Exception
    {
        if (receivedMessage != null)
        {
            if (receivedMessage.getPayLoad() instanceof Quit)
            {
                handleAckTelegram();
            }
            else
            {
                handleDataTelegram();
            }
        }
    }

    /**
     * On a match, the pending message is removed from the queue, the idle timeout of 6000 ms
     * returns, the handler gets the hashcode and the next queued message is sent. A Quit while
     * nothing is pending, or with another hashcode, changes nothing.
     */
    private void handleAckTelegram() throws Exception
    {
        Quit quit = (Quit)receivedMessage.getPayLoad();
        // check if it is the right ack.
        if (waitingForAck && quit.getHashcode().equals(hashcodeId))
        {
            log.debug("JSIM: received ACK: " + receivedMessage);

            toSocMsgQueue.poll(50, TimeUnit.MILLISECONDS);
            waitingForAck = false;
            activityTimeout = ACTIVITY_TIMEOUT_SEND_KEEP_ALIVE;
            if (handler != null)
            {
                handler.ackTelegram(quit.getHashcode());
            }
            checkQueue();
        }
        else
        {
            log.error("JSIM: unexpected acknowledge received.");
        }

    }

    /**
     * The version check comes first. getVersionId returns "" for payloads other than Box, Update
     * and KeepAlive, so those payloads, like any telegram whose version is not "1.0", end in the
     * last branch and are logged only when debug logging is on. No acknowledge is sent from here.
     */
    protected void handleDataTelegram() throws Exception
    {
        if (getVersionId().equals(VERSION_NUMBER))
        {
            if (receivedMessage.getPayLoad() instanceof KeepAlive)
            {
                log.debug("JSIM: received keep alive");
                receivedMessage = null;
            }
            else if (receivedMessage.getPayLoad() instanceof Box || receivedMessage.getPayLoad() instanceof Update)              
            {                
                log.debug("JSIM: received BOX:" + receivedMessage);
                if (handler != null)
                {
                    receivedMessage.setConnectionId(controllerName);
                    handler.receiveTelegram(receivedMessage);
                }
            }
            else
            {                
                log.warn("JSIM: received unknown data message.");
            }            
        }
        else if (log.isDebugEnabled())
        {
            log.warn("JSIM: wrong version id.");
        }
    }

    /**
     * Stamps the KeepAlive with the current time in epoch milliseconds and queues it like any
     * other outgoing message.
     */
    private void sendKeepAlive() throws IOException, InterruptedException
    {
        JSimTelegram telegram = new JSimTelegram();
        KeepAlive keepAlive = new KeepAlive();
        keepAlive.setVersion(VERSION_NUMBER);

        Timestamp tstamp = new Timestamp(System.currentTimeMillis());
        keepAlive.setTimestamp(String.valueOf(tstamp.getTime()));
        telegram.setPayLoad(keepAlive);
        queueMessageToSoc(JsimTelegramBinder.getInstance().marshal(telegram).getBytes());
    }

    /**
     * Answers a received Box with a Quit that echoes its element, hashcode and barcode. The Quit
     * is written straight to the socket, bypassing the queue and the acknowledge wait, so it can
     * go out while an outgoing telegram is still unacknowledged; it does replace writeBuffer.
     */
    public void createAcknowledge(Box box) throws Exception
    {
        JSimTelegram telegram = new JSimTelegram();
        Quit quit = new Quit();
        quit.setVersion(VERSION_NUMBER);
        quit.setElement(box.getElement());
        quit.setHashcode(box.getHashcode());
        quit.setBarcode(box.getBarcode());
        telegram.setPayLoad(quit);
        log.debug("JSIM:  sending ACK " + JsimTelegramBinder.getInstance().marshal(telegram));
        writeBuffer = byteArrayToByteBuffer(JsimTelegramBinder.getInstance().marshal(telegram).getBytes());
        writeTelegram(writeBuffer);

    }

    /**
     * Every caller passes writeBuffer itself, so flipping writeBuffer prepares the buffer that is
     * sent.
     */
    protected void writeTelegram(ByteBuffer msg) throws Exception
    {
        writeBuffer.flip();
        send(msg);
    }

    /**
     * Decodes the sent bytes again to learn whether an acknowledge is owed. Box and Update set
     * hashcodeId and waitingForAck, and any other payload is removed from the queue at once. If
     * unmarshalling yields null, nothing changes and the message stays at the head of the queue.
     */
    protected void setHaschcodeForWaitingQuit(ByteBuffer msg) throws IOException
    {
        msg.flip();
        // A decoder of its own, so the state of the one for incoming socket data stays untouched.
        byte[] writeMessage = new JsimProtocolDecoder().decode(msg);
        JSimTelegram telegram = JsimTelegramBinder.getInstance().unmarshal(new String(writeMessage));
        if (telegram == null)
        {
            return;
        }

        if (telegram.getPayLoad() instanceof Box)
        {
            Box box = (Box)telegram.getPayLoad();
            hashcodeId = box.getHashcode();
            waitingForAck = true;
        }
        else if (telegram.getPayLoad() instanceof Update)
        {
            Update update = (Update)telegram.getPayLoad();
            hashcodeId = update.getHashcode();
            waitingForAck = true;
        }
        else
        {
            toSocMsgQueue.poll();
            hashcodeId = "";
        }
    }

    /**
     * Version of the received payload, or "" for any payload type not listed, which fails the
     * comparison in handleDataTelegram.
     */
    private String getVersionId()
    {
        if (receivedMessage.getPayLoad() instanceof Box)
        {
            final Box box = (Box)receivedMessage.getPayLoad();
            return box.getVersion();
        }
        else if (receivedMessage.getPayLoad() instanceof Update)
        {
            final Update update = (Update)receivedMessage.getPayLoad();
            return update.getVersion();
        }
        else if (receivedMessage.getPayLoad() instanceof KeepAlive)
        {
            final KeepAlive keepAlive = (KeepAlive)receivedMessage.getPayLoad();
            return keepAlive.getVersion();
        }
        else
        {
            return new String("");
        }
    }

    /**
     * wrap gives a buffer over the array at position 0, and get copies the array onto itself,
     * moving the position to the end. A 40 byte message ends at position 40 and limit 40, and the
     * flip in writeTelegram turns that into position 0 and limit 40.
     */
    protected ByteBuffer byteArrayToByteBuffer(byte[] message)
    {
        final ByteBuffer buffer = ByteBuffer.wrap(message);
        return buffer.get(message, 0, message.length);
    }

    /**
     * Only logs at debug level; the failure ends the listener thread through run's finally block.
     */
    private void handleSelectorException(IOException e)
    {
        log.debug(this + ".handleSelectorException(" + e + ")");
    }

    private void handleIOException(IOException e)
    {
        log.debug(this + ".handleIOException(" + e + ")");
    }
}
