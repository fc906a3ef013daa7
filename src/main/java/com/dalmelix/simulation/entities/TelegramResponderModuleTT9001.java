/*
 * Handles telegrams of type 9001, whose payload is PCX XML. extractContent unmarshals that XML,
 * picks out the nested query, response or Bb part and caches it per telegram. The getSender*
 * methods then read the transport unit, ack keyword and position from that part. createReplies
 * asks a source module for those values and, for each rule, builds an Announce payload chosen by
 * the rule's receiver order, which createTT9001 marshals into a new TT9001. The cache exists only
 * after reset() has run, so reset() must come before any lookup; until then the getters fall
 * through to their empty defaults.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT9001;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegram;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegramBinder;
import com.dalmelix.simulation.telegrams.pcx.content.Announce;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceBb;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceJob;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceLabeling;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceOp;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceOperations;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceOrder;
import com.dalmelix.simulation.telegrams.pcx.content.AnnouncePtt;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceStation;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceTarget;
import com.dalmelix.simulation.telegrams.pcx.content.Bb;
import com.dalmelix.simulation.telegrams.pcx.content.Query;
import com.dalmelix.simulation.telegrams.pcx.content.QueryBb;
import com.dalmelix.simulation.telegrams.pcx.content.QueryLabeling;
import com.dalmelix.simulation.telegrams.pcx.content.QueryPttQuery;
import com.dalmelix.simulation.telegrams.pcx.content.Response;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseLabeling;
import com.dalmelix.simulation.telegrams.pcx.content.ResponsePtt;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseQuery;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseStation;
import com.dalmelix.simulation.telegrams.pcx.driver.PCXConnectionType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelegramResponderModuleTT9001 implements TelegramResponderModule {

	/**
	 * Maps a telegram to its extracted content so that repeated getter calls on the same telegram
	 * unmarshal it once. Created by reset() and emptied whenever a miss finds more than 10
	 * entries.
	 */
	private Map<TT9001, Object> cache;
	

	public TelegramResponderModuleTT9001() {
		
	}
	

	/**
	 * Replaces the cache with a new empty map, dropping every previously extracted content.
	 */
	public void reset() {
		
		cache = new HashMap<TT9001, Object>();
	}

	/**
	 * The subtype is ignored, so every subtype of type 9001 is accepted.
	 */
	public boolean canHandle(int telegramType, int telegramSubtype) {
		return (telegramType == 9001);
	}


	/**
	 * Checks the content class branch by branch and returns the trimmed box, or for ResponsePtt
	 * the trimmed completion tub. Returns "" when no branch applies, the field is null, or
	 * extraction throws, for example on a non-TT9001 telegram.
	 */
	public String getSenderTu(NGKPTelegram telegram) {
		
		try {
			Object content = extractContent(telegram);
			if (content instanceof ResponseQuery) {
				ResponseQuery query = (ResponseQuery)content;
				if (query.getBox() != null) {
					return query.getBox().trim();
				}
			}
			if (content instanceof QueryPttQuery) {
				QueryPttQuery query = (QueryPttQuery)content;
				if (query.getBox() != null) {
					return query.getBox().trim();
				}				
			}						
			if (content instanceof QueryLabeling) {
				QueryLabeling query = (QueryLabeling)content;
				if (query.getBox() != null) {
					return query.getBox().trim();
				}
			}
			if (content instanceof QueryBb) {
				QueryBb query = (QueryBb)content;
				if (query.getBox() != null) {
					return query.getBox().trim();
				}				
			}
			if (content instanceof ResponseStation) {
				ResponseStation response = (ResponseStation)content;
				if (response.getBox() != null) {
					return response.getBox().trim();
				}								
			}
			if (content instanceof ResponsePtt) {
				ResponsePtt response = (ResponsePtt)content;
				if ((response.getCompletion() != null) && (response.getCompletion().getTub() != null)) {
					return response.getCompletion().getTub().trim();
				}								
			}
			if (content instanceof ResponseLabeling) {
				ResponseLabeling labeling = (ResponseLabeling)content;
				if (labeling.getBox() != null) {
					return labeling.getBox().trim();
				}								
			}
			// Unlike the other branches, a Bb with a null box returns "" here rather than falling
			// through.
			if (content instanceof Bb) {
				Bb bb = (Bb)content;
				if (bb.getBox() == null) {
					return "";
				} else {
					return bb.getBox().trim();
				}
			}
		} catch (Exception e) {			
		}
		
		return "";
	}

	/**
	 * This module carries no transport number, so it always reports 0.
	 */
	public int getSenderTransportNumber(NGKPTelegram telegram) {
		return 0;
	}
	
	/**
	 * Maps the content class to one of the ack constants below, for comparison with a rule's
	 * senderAck; for example, a ResponseQuery yields "station-query". An unrecognised or
	 * unreadable payload gives "".
	 */
	public String getSenderAck(NGKPTelegram telegram) {

		try {
			Object content = extractContent(telegram);
			if (content instanceof ResponseQuery) {
				return QUERY_STATION;
			}
			if (content instanceof QueryPttQuery) {
				return QUERY_PTT;
			}
			if (content instanceof QueryLabeling) {
				return QUERY_LABEL;
			}
			if (content instanceof QueryBb) {
				return QUERY_INSERT;
			}
			if (content instanceof ResponseStation) {
				return RESPONSE_STATION;
			}
			if (content instanceof ResponsePtt) {
				return RESPONSE_PTT;
			}
			if (content instanceof ResponseLabeling) {
				return RESPONSE_LABEL;
			}
			if (content instanceof Bb) {
				return RESPONSE_INSERT;
			}						
		} catch (Exception e) {			
		}
	
		return "";
	}

	/**
	 * Eight zeros, the same value as the default senderAckExt1 of TelegramResponderRule, so rules
	 * left at their defaults compare equal.
	 */
	public String getSenderAckExt1(NGKPTelegram telegram) {
		return "00000000";
	}
	
	public String getSenderAckExt2(NGKPTelegram telegram) {
		return "00000000";
	}	
	
	/**
	 * Builds a slash-separated position, the form TelegramResponderRule.convertPosition splits.
	 * Some content classes give "from/at" or "from/to" and others give only "from"; for example,
	 * from "ST1" and at "N2" give "ST1/N2".
	 */
	public String getSenderPosition(NGKPTelegram telegram) {
		try {			
			Object content = extractContent(telegram);
			if (content instanceof ResponseQuery) {
				ResponseQuery query = (ResponseQuery)content;
				return (query.getFrom() + "/" + query.getAt());
			}
			if (content instanceof QueryPttQuery) {
				QueryPttQuery query = (QueryPttQuery)content;
				return (query.getFrom() + "/" + query.getAt());
			}
			if (content instanceof QueryLabeling) {
				QueryLabeling query = (QueryLabeling)content;
				return query.getFrom();				
			}			
			if (content instanceof QueryBb) {
				QueryBb query = (QueryBb)content;
				return query.getFrom();				
			}			
			if (content instanceof ResponseStation) {
				ResponseStation response = (ResponseStation)content;
				return (response.getFrom() + "/" + response.getTo());
			}
			if (content instanceof ResponsePtt) {
				ResponsePtt response = (ResponsePtt)content;
				return response.getFrom();
			}
			if (content instanceof ResponseLabeling) {
				ResponseLabeling response = (ResponseLabeling)content;
				return response.getFrom();
			}
			if (content instanceof Bb) {
				Bb response = (Bb)content;
				return response.getFrom();	
			}						
		} catch (Exception e) {			
		}		
		
		return "";
	}			

	/**
	 * The transport unit and position come from sourceModule rather than from this module, so the
	 * source telegram may be of another type. The rules are used as given and are not filtered
	 * here. A rule whose receiver order equals none of the four announce constants adds no reply.
	 */
	public List<NGKPTelegram> createReplies(List<TelegramResponderRule> rules, TelegramResponderModule sourceModule, NGKPTelegram sourceTelegram) {						
		
		List<NGKPTelegram> replies = new ArrayList<NGKPTelegram>();
		try {
			String tu = sourceModule.getSenderTu(sourceTelegram);
			String position = sourceModule.getSenderPosition(sourceTelegram);								
			
			for (TelegramResponderRule rule : rules) {
				
				String[] destination = TelegramResponderRule.derivePosition(rule.getReceiverDestination(), position);
				String destinationStation = destination[0];
				String destinationNode = destination[1]; 
				
				// Station announce: one target at the destination node with mode OVER and a
				// timeout and priority of 0, sent from the destination station.
				if (ANNOUNCE_STATION.equals(rule.getReceiverOrder())) {
									
					AnnounceTarget target = new AnnounceTarget();
					target.setTo(destinationNode);
					target.setMode("OVER");
					target.setTimeout(BigInteger.valueOf(0));
					target.setPrio(BigInteger.valueOf(0));
					
					AnnounceStation station = new AnnounceStation();
					station.setBox(tu);		
					station.setFrom(destinationStation);
					station.getTargets().add(target);
					
					Announce announce = new Announce();
					announce.setStation(station);	
										
					replies.add(createTT9001(announce, rule.getReceiverId()));
					
					continue;
					
				}
				
				// PTT announce: an order for the transport unit holding one PICK operation group
				// with one op into SLOT1, marked as the last order.
				if (ANNOUNCE_PTT_.equals(rule.getReceiverOrder())) {
					
					AnnounceOp op = new AnnounceOp();
					op.setName("PICK");
					op.setNoof(BigInteger.valueOf(1));
					op.setDestlocation("SLOT1");
					op.setDesttote("TOTE");
					op.setWmsid("1");
					op.setWmsid(op.getWmsid());
					
					AnnounceOperations operations = new AnnounceOperations();
					operations.setName("PICK");
					operations.setCompartment(BigInteger.valueOf(1));
					operations.setContains(BigInteger.valueOf(1));
					operations.getOps().add(op);
					
					AnnounceOrder order = new AnnounceOrder();
					order.setTub(tu);
					order.setType(BigInteger.valueOf(0));
					order.getOperations().add(operations);
					order.setLast(true);
					
					AnnouncePtt ptt = new AnnouncePtt();
					ptt.setFrom(destinationStation);
					ptt.setOrder(order);
					
					Announce announce = new Announce();
					announce.setPtt(ptt);
					
					replies.add(createTT9001(announce, rule.getReceiverId()));
					
					continue;
					
				}		
				
				// Labeling announce: the transport unit serves as both box and barcode.
				if (ANNOUNCE_LABEL.equals(rule.getReceiverOrder())) {
					
					AnnounceLabeling labeling = new AnnounceLabeling();
					labeling.setBox(tu);
					labeling.setFrom(destinationStation);
					labeling.setOrder("LABEL");
					labeling.setBarcode(tu);
					
					Announce announce = new Announce();
					announce.setLabeling(labeling);
					
					replies.add(createTT9001(announce, rule.getReceiverId()));
					
					continue;
					
				}
				
				// Insert announce: one job of one sheet whose barcode is the transport unit.
				if (ANNOUNCE_INSERT.equals(rule.getReceiverOrder())) {
					
					AnnounceJob job = new AnnounceJob();
					job.setBarcode(tu);
					job.setSheets(BigInteger.valueOf(1));
					
					AnnounceBb bb = new AnnounceBb();
					bb.setBox(tu);
					bb.setFrom(destinationStation);
					bb.setOrder("BB");
					bb.getJobs().add(job);
					
					Announce announce = new Announce();
					announce.setBb(bb);
					
					replies.add(createTT9001(announce, rule.getReceiverId()));
					
					continue;

				}
			}
			
		} catch (Exception e) {
			// Any failure, including marshalling, aborts the whole call, so no partial list of
			// replies is returned.
			throw new RuntimeException(e);
		}
		
		return replies;
	}

	public int getPoolSize() {
		return Integer.MAX_VALUE;
	}
	
	/**
	 * Wraps the content in a COMMAND PCX telegram, marshals it to XML through the shared binder
	 * instance and stores the XML in a new TT9001 addressed to receiverId.
	 */
	public TT9001 createTT9001(Object content, int receiverId) throws Exception {
		
		PCXTelegram pcxTelegram = new PCXTelegram("PCX?", PCXConnectionType.COMMAND, content);
		String xml = PCXTelegramBinder.getInstance().marshal(pcxTelegram);
				
		TT9001 tt = new TT9001();
		
		tt.setReceiverID(receiverId);
		tt.setXmlContent(xml);
		
		return tt;
	}
		
	/**
	 * The cast throws ClassCastException for other telegram types, and the getters catch it.
	 * Within a Query or Response, the last non-null field checked wins; for example, a Query with
	 * both ptt and bb set yields the bb. A payload matching no branch yields null.
	 */
	public Object extractContent(NGKPTelegram telegram) throws Exception {
		
		TT9001 tt = (TT9001)telegram;
		Object result = cache.get(tt);
		
		if (result == null) {		
			PCXTelegram pcxTelegram = PCXTelegramBinder.getInstance().unmarshal(tt.getXmlContent());
			Object content = pcxTelegram.getPayload();
					
			// Clearing on more than 10 entries keeps the map at no more than 11 entries: at 10 the
			// put raises it to 11, and the next miss clears it before putting.
			if (cache.size() > 10) {
				cache.clear();
			}
			
			if (content instanceof Query) {
				Query query = (Query)content;
				if (query.getPtt() != null) {
					result = query.getPtt();
				}
				if (query.getLabeling() != null) {
					result = query.getLabeling();
				}
				if (query.getBb() != null) {
					result = query.getBb();
				}
			}		
			if (content instanceof Response) {
				Response response = (Response)content;
				if (response.getStation() != null) {
					result = response.getStation();
				}
				if (response.getQuery() != null) {
					result = response.getQuery();
				}
				if (response.getPtt() != null) {
					result = response.getPtt();
				}
				if (response.getLabeling() != null) {
					result = response.getLabeling();
				}
			}
			if (content instanceof Bb) {
				Bb bb = (Bb)content;
				result = bb;
			}
		}
		// Runs on hits as well and rewrites the same key. A stored null result reads as a miss, so
		// such payloads are unmarshalled again on each call.
		cache.put(tt, result);
		
		return result;
	}	
	
	/**
	 * Ack keywords returned by getSenderAck.
	 */
	public static final String QUERY_STATION  = "station-query";
	public static final String QUERY_PTT      = "ptt-query";
	public static final String QUERY_LABEL    = "label-query";
	public static final String QUERY_INSERT   = "insert-query";

	public static final String RESPONSE_STATION  = "station-response";
	public static final String RESPONSE_PTT      = "ptt-reponse";
	public static final String RESPONSE_LABEL    = "label-response";
	public static final String RESPONSE_INSERT   = "insert-response";

	/**
	 * Receiver order values recognised by createReplies.
	 */
	public static final String ANNOUNCE_STATION  = "station-announce";
	public static final String ANNOUNCE_PTT_     = "ptt-announce";
	public static final String ANNOUNCE_LABEL    = "label-announce";
	public static final String ANNOUNCE_INSERT   = "insert-announce";
			
}
