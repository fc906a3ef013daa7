package com.raltaro.wasoc.api.cfg;

import com.raltaro.wasoc.internal.nio.protocol.ProtocolAdapter;
import com.raltaro.wasoc.plugin.protocol.wwks.WwksProtocolAdapter;

/**
 * <p>Configuration for a {@link WwksCommunicationController} or {@link WwksStatusController}
 * Most importantly it uses String based hosts and handles default port (based on command or status port)
 */
public class WwksConnectionCfg extends WaSocConnectionCfg{
   /**
    * Default ports used when only the controller kind is given. Command controllers use 9200 and
    * status controllers use 8888.
    */
   private static final int DEFAULT_COMMAND_PORT = 9200;
   private static final int DEFAULT_STATUS_PORT = 8888;
   
   /**
    * After 10 s with no telegram received, the protocol disconnects.
    */
   private static final long DEFAULT_DISCONNECT_IDLE_MILLIS = 10_000L;
   /**
    * An alive telegram is sent every 5 s.
    */
   private static final long DEFAULT_KEEP_ALIVE_RATE_MILLIS = 5000L;   
   
   /**
    * Selects which of the two default ports the short constructor picks. Changing it later does
    * not change the port already passed to super.
    */
   private boolean isCommandPort;
   
   private long disconnectIdleTime;
   private long sendAliveTelegramRate;
   
   
   
   /**
    *  uses the default port for WWKS use, specify command or status controller
    * @param host Hostname or IP
    * @param isCommandPort true for CommandController (CC) - false for StatusController (SC)
    */
   public WwksConnectionCfg(String connectionName, String host, boolean isCommandPort, boolean isServerSocket) {   
      // Delegates with the port resolved from the controller kind. true gives 9200 and false gives
      // 8888.
      this(connectionName, host, getDefaultPort(isCommandPort), isCommandPort, isServerSocket);
   }


   /**
    * Lets callers find the port the short constructor would pick without building a config.
    */
   public static int getDefaultPort(boolean isCommandPort) {
      return isCommandPort ? DEFAULT_COMMAND_PORT : DEFAULT_STATUS_PORT;
   }

   
   /**
    * Specify custom host and port; 
    * @param host Hostname or IP
    * @param port the port
    * @param isCommandPort true for CommandController (CC) - false for StatusController (SC)
    */
   public WwksConnectionCfg(String connectionName, String host, int port, boolean isCommandPort, boolean serverSocket) {
      // Uses the default idle and keep-alive times: 10000 ms and 5000 ms.
      this(connectionName, host, port, isCommandPort, serverSocket, DEFAULT_DISCONNECT_IDLE_MILLIS, DEFAULT_KEEP_ALIVE_RATE_MILLIS);
   }
   

   /**
    * Specify custom host and port; 
    * @param host Hostname or IP
    * @param port the port
    * @param isCommandPort true for CommandController (CC) - false for StatusController (SC)
    * @param disconnectIdleTime   after this amount of idle time (no telegrams received)  - the communication protocol automatically disconnects
    * @param sendAliveTelegramRate the rate in millis send an alive telegram for keep alive purpose
    */
   public WwksConnectionCfg(String connectionName, String host, int port, boolean isCommandPort, boolean serverSocket, long disconnectIdleTime, long sendAliveTelegramRate) {
      super(connectionName, host, port, serverSocket);
      
      this.isCommandPort = isCommandPort;
      this.disconnectIdleTime = disconnectIdleTime;
      this.sendAliveTelegramRate = sendAliveTelegramRate;      
   }

   @Override
   public ProtocolAdapter createProtocolAdapter() {
      // Each call builds a new adapter from the current field values. Setter changes only affect
      // adapters created afterwards.
      return WwksProtocolAdapter.create(this);
   }


   public boolean isCommandPort() {
      return isCommandPort;
   }

   /**
    * Setters return this so calls can be chained onto a constructor.
    */
   public WwksConnectionCfg setCommandPort(boolean value) {
      this.isCommandPort = value;
      return this;
   }


   public long getDisconnectIdleTime() {
      return disconnectIdleTime;
   }


   public WwksConnectionCfg setDisconnectIdleTime(long disconnectIdleTime) {
      this.disconnectIdleTime = disconnectIdleTime;
      return this;
   }


   public long getSendAliveTelegramRate() {
      return sendAliveTelegramRate;
   }


   public WwksConnectionCfg setSendAliveTelegramRate(long sendAliveTelegramRate) {
      this.sendAliveTelegramRate = sendAliveTelegramRate;
      return this;
   }
   
   
   
}
