/*
 * A serializable rule that pairs sender criteria with the settings of the reply to send. match
 * requires type, subtype, id, ack and both extensions to be equal, then checks the position
 * segment by segment with "*" wildcards and the transport unit by regular expression. Static
 * helpers split slash-separated positions into fixed arrays of POSITION_LENGTH slots and fill the
 * "*" slots of a destination from a template.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;
import java.util.Arrays;

public class TelegramResponderRule implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * The default ".*" matches any transport unit without evaluating a regular expression.
	 */
	protected String senderTu             = ".*";
	protected int    senderType           = 0;
	protected int    senderSubType        = 0;
	protected int    senderId             = 0;	
	protected String senderAck            = "";
	protected String senderAckExt1        = "00000000";
	protected String senderAckExt2        = "00000000";
	/**
	 * Slash-separated position pattern; a "*" segment matches any value in that slot.
	 */
	protected String senderSource         = "";
	protected int    receiverType         = 0;	
	protected int    receiverSubType      = 0;
	protected int    receiverId           = 0;
	protected String receiverOrder        = "";
	protected String receiverOrderExt1    = "00000000";
	protected String receiverOrderExt2    = "00000000";
	protected String receiverSource       = "";
	/**
	 * Slash-separated destination whose "*" segments are taken from the sender position when
	 * replies are built.
	 */
	protected String receiverDestination  = "";
	protected int delay                   = 0;
		
	/**
	 * Every condition must hold. Because && short-circuits, the position and transport-unit checks
	 * run only after the exact fields are equal. A null ack or extension argument throws
	 * NullPointerException.
	 */
	public boolean match(String _senderTu, int _senderType, int _senderSubType, int _senderId, String _senderAck, String _senderAckExt1, String _senderAckExt2, String _senderPosition) {
		
		if ((_senderType == senderType) && 
			(_senderSubType == senderSubType) &&
			(_senderId == senderId) &&
			(_senderAck.equals(senderAck)) &&
			(_senderAckExt1.equals(senderAckExt1)) && 
			(_senderAckExt2.equals(senderAckExt2)) && 
			(matchSenderPosition(_senderPosition)) &&
			(matchSenderTu(_senderTu))) {
			return true;
		} 
		
		return false;
	}	
	
	public boolean matchSenderPosition(String _senderPosition) {
		if (senderSource.equals(_senderPosition)) {
			return true;
		} else {
			
			String[] position1 = convertPosition(senderSource);
			String[] position2 = convertPosition(_senderPosition);
			
			for (int i = 0; i < position1.length; i++) {
				String element1 = position1[i];
				String element2 = position2[i];
				if (!(element1.equals("*") || element1.equals(element2))) {
					return false;
				}
			}
			
			return true;
		}
	}
	
	/**
	 * "*" is accepted as a wildcard here, although String.matches would reject it as an invalid
	 * pattern. Any other pattern must match the whole transport unit, and a null transport unit
	 * then throws NullPointerException.
	 */
	public boolean matchSenderTu(String _senderTu) {
		if (senderTu.equals("*")) {
			return true;
		}
		
		if (senderTu.equals(".*")) {
			return true;
		} else {
			return _senderTu.matches(senderTu);
		}
	}
				
	/**
	 * Always returns POSITION_LENGTH slots, with unused slots set to "" and extra segments
	 * dropped. A null position gives all empty slots. For example, "A//B" gives "A", "", "B"
	 * followed by seven empty slots.
	 */
	public static final String[] convertPosition(final String position) {
		String[] result = new String[POSITION_LENGTH];
		Arrays.fill(result, "");
		if (position != null) {
			String[] split = position.split("/");
			for (int i = 0; i < split.length && i < result.length ; i++) {
				result[i] = split[i];
			}
		}
		return result;
	}
	
	public static final String[] derivePosition(String position, String template) {
		return derivePosition(convertPosition(position), convertPosition(template));
	}
	
	/**
	 * Changes the position array in place and returns it. Only segments exactly equal to "*" are
	 * replaced, and the template needs at least as many slots as the position.
	 */
	public static final String[] derivePosition(String[] position, String[] template) {	
					
		for (int i = 0; i < position.length ; i++) {
			if (position[i].equals("*")) {
				position[i] = template[i];
			}
		}
		return position;
	}

	public String getSenderTu() {
		return senderTu;
	}
	public void setSenderTu(String senderTu) {
		this.senderTu = senderTu;
	}
	public int getSenderType() {
		return senderType;
	}
	public void setSenderType(int senderType) {
		this.senderType = senderType;
	}
	public int getSenderSubType() {
		return senderSubType;
	}
	public void setSenderSubType(int senderSubType) {
		this.senderSubType = senderSubType;
	}
	public int getSenderId() {
		return senderId;
	}
	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}
	public String getSenderAck() {
		return senderAck;
	}
	public void setSenderAck(String senderAck) {
		this.senderAck = senderAck;
	}	
	public String getSenderAckExt1() {
		return senderAckExt1;
	}
	public void setSenderAckExt1(String senderAckExt1) {
		this.senderAckExt1 = senderAckExt1;
	}
	public String getSenderAckExt2() {
		return senderAckExt2;
	}
	public void setSenderAckExt2(String senderAckExt2) {
		this.senderAckExt2 = senderAckExt2;
	}
	public String getSenderSource() {
		return senderSource;
	}
	public void setSenderSource(String senderSource) {
		this.senderSource = senderSource;
	}
	public int getReceiverType() {
		return receiverType;
	}
	public void setReceiverType(int receiverType) {
		this.receiverType = receiverType;
	}
	public int getReceiverSubType() {
		return receiverSubType;
	}
	public void setReceiverSubType(int receiverSubType) {
		this.receiverSubType = receiverSubType;
	}
	public int getReceiverId() {
		return receiverId;
	}
	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}
	public String getReceiverOrder() {
		return receiverOrder;
	}
	public void setReceiverOrder(String receiverOrder) {
		this.receiverOrder = receiverOrder;
	}
	public String getReceiverOrderExt1() {
		return receiverOrderExt1;
	}
	public void setReceiverOrderExt1(String receiverOrderExt1) {
		this.receiverOrderExt1 = receiverOrderExt1;
	}
	public String getReceiverOrderExt2() {
		return receiverOrderExt2;
	}
	public void setReceiverOrderExt2(String receiverOrderExt2) {
		this.receiverOrderExt2 = receiverOrderExt2;
	}
	public String getReceiverSource() {
		return receiverSource;
	}
	public void setReceiverSource(String receiverSource) {
		this.receiverSource = receiverSource;
	}
	public String getReceiverDestination() {
		return receiverDestination;
	}
	public void setReceiverDestination(String receiverDestination) {
		this.receiverDestination = receiverDestination;
	}
		
	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	/**
	 * Number of position slots compared and derived; anything past it is ignored.
	 */
	public static final int POSITION_LENGTH = 10;

	/**
	 * Returns a new array each call, listing the field names in declaration order.
	 */
	public static String[] getFieldNames() {
		return new String[]  {
			"senderTu", 
			"senderType", 
			"senderSubType", 
			"senderId", 
			"senderAck", 
			"senderAckExt1", 
			"senderAckExt2", 
			"senderSource", 
			"receiverType", 
			"receiverSubType", 
			"receiverId", 
			"receiverOrder", 
			"receiverOrderExt1", 
			"receiverOrderExt2", 
			"receiverSource", 
			"receiverDestination",
			"delay"
		};
	}
	
}
