/*
 * Models a bin scanner that sends a PCX order-verifier query for each scanned bin's id and keeps
 * announced orders and prepared responses, each keyed by box. Announcements arrive through
 * onPCXTelegram, are pushed onto the front of orders and trigger the entity; responses are loaded
 * through setResponses. When triggered with a waiting item, onTrigger takes the box from a Bin's
 * id or a PileItem's target box. If an order exists for that box, it sends the stored response or
 * one built from the announcement, removes the order and moves the item to output 0. Both lists
 * are runtime state that is rebuilt on reset.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.OrderVerifierRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.items.PileItem;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegram;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceOrderverifier;
import com.dalmelix.simulation.telegrams.pcx.content.AnnounceOrderverifierLinesLine;
import com.dalmelix.simulation.telegrams.pcx.content.Query;
import com.dalmelix.simulation.telegrams.pcx.content.QueryOrderverifier;
import com.dalmelix.simulation.telegrams.pcx.content.Response;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseOrderverifierCounts;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseOrderverifierLines;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseOrderverifierLinesLine;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseOrderverifierProducts;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseOrderverifierProductsProduct;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseOrderverifierProductsProductBarcode;
import com.dalmelix.simulation.telegrams.pcx.driver.PCXConnectionType;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JFrame;

import org.apache.commons.lang3.StringUtils;

public class OrderVerifier extends PCXBinScanner {

	private static final long serialVersionUID = 1L;

	/**
	 * Each element is a single-entry map from box to announcement; push puts the newest first.
	 */
	@RuntimeState
	private transient LinkedList<HashMap<String, AnnounceOrderverifier>> orders;
	
	/**
	 * Each element is a single-entry map from box to response, in the order setResponses added
	 * them.
	 */
	@RuntimeState
	private transient LinkedList<HashMap<String, Response>> responses;

	/**
	 * Both lists are transient and stay null until this runs, and every lookup below iterates
	 * them, so it must precede any trigger or telegram.
	 */
	public void onReset() {
		orders = new LinkedList<>();
		responses = new LinkedList<>();
		super.onReset();
	}

	@Override
	public void scan(Bin bin) {
		QueryOrderverifier qov = new QueryOrderverifier();
		qov.setFrom(getStationName());
		qov.setAt(getNodeName());
		final String boxnr = bin.getId();
		// The order is left empty; only the box identifies what is queried.
		qov.setOrder("");
		qov.setBox(boxnr);
		Query query = new Query();
		query.setVerifier(qov);
		// Without a controller no query is sent and super.scan is not called for this bin.
		if (controller != null) {
			PCXTelegram pcxTelegram = new PCXTelegram();
			pcxTelegram.setConnectionId(getController().getId());
			pcxTelegram.setPcxConnectionType(PCXConnectionType.COMMAND);
			pcxTelegram.setPayload(query);
			sendTelegram(pcxTelegram);
			bin.setPcxMoveOrder(null);
			super.scan(bin);
		}
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(final JFrame parent) {
		// A dialog is offered only when a station name is set; otherwise the caller gets null.
		if (getStationName() != null) {
			return new OrderVerifierRuntimeDialog(parent, this);
		}
		return null;
	}

	/**
	 * Discards recorded inputs and moves the first item to output 0 using its computed transfer
	 * time.
	 */
	public void onMove() {
		if (!currentInputs.isEmpty()) {
			currentInputs.clear();
		}
		Item item = getFirstItem();
		long time = transferTime(getOutputEntity(0), item);
		moveItem(getOutputEntity(0), item, time);
	}

	public void onTrigger(Entity from) {
		
		core.logInfo(this, from + " is triggered");
			Item item = getFirstItem();
			// Acts only when an item is waiting and no transfer is running; any other case goes to
			// the base trigger handling.
			if (item != null && !inTransfer()) {
					String box = null;
					if (item instanceof Bin) {
						Bin bin =(Bin) item;
						box = bin.getId();
					}
					// For any other item type box stays null, and the lookup then matches only an
					// order stored under a null key.
					if (item instanceof PileItem) {
						PileItem pile =(PileItem) item;
						box = pile.getTargetbox();
					}

					final AnnounceOrderverifier orderByBox = getOrderByBox(box);
					// With no announced order the item is passed on unchanged and no telegram is
					// sent.
					if(orderByBox == null ) {
						core.logInfo(this, "no order for box: " + box + " found. Let it pass.");
						long time = transferTime(getOutputEntity(0), item);
						moveItem(getOutputEntity(0), item, time);
					} else {
						
						// A stored response is preferred over a generated one, and it is removed
						// here so it is sent only once.
						final Response responseByBox = getAndRemoveResponseByBox(box);
						if(responseByBox != null) {
							core.logInfo(this, "order for box: " + box + " found. Send response and move it forward.");
							PCXTelegram pcxTelegram = new PCXTelegram();
							pcxTelegram.setPcxConnectionType(PCXConnectionType.COMMAND);
							pcxTelegram.setConnectionId(pcxId);
							pcxTelegram.setPayload(responseByBox);
							getController().sendTelegram(this, pcxTelegram);
							removeOrder(box);
							long time = transferTime(getOutputEntity(0), item);
							moveItem(getOutputEntity(0), item, time);
						} else {
							core.logDebug(this, "found announce but no response - will build the straight forward response for " + box +".");
							
							final Response resp = buildResponseFromAnnounce(box);
							// If no response is built, the item stays where it is and the order is
							// kept.
							if(resp==null) {
								core.logDebug(this, "no response built from response for box : " + box);
								return;
							}
							final PCXTelegram tele = new PCXTelegram();
							tele.setConnectionId(pcxId);
							tele.setPcxConnectionType(PCXConnectionType.COMMAND);
							tele.setPayload(resp);
							getController().sendTelegram(this, tele);
							removeOrder(box);
							long time = transferTime(getOutputEntity(0), item);
							moveItem(getOutputEntity(0), item, time);
						}
					}
			} else {
				super.onTrigger(from);
			}

	}

	/**
	 * Appends to the existing list; responses without a verifier are skipped. A second response
	 * for the same box is found only after the first has been taken by getAndRemoveResponseByBox.
	 */
	public void setResponses(ArrayList<Response> responses) {
		for (Response resp : responses) {
			final Response.Verifier verifier = resp.getVerifier();
			if(verifier==null ) {
				continue;
			}
			final HashMap<String, Response> hashMap = new HashMap<>();
			hashMap.put(verifier.getBox(), resp);
			this.responses.add(hashMap);
		}
		
	}

	public LinkedList<HashMap<String, AnnounceOrderverifier>> getOrders() {
		return this.orders;
	}

	/**
	 * Builds an all-"ok" response from the announcement: one line per announced line, one product
	 * per piece and a count of all pieces. Product ids run from 1 across all lines, so lines with
	 * pieces "2" and "1" give ids ending -1 and -2 for the first key and -3 for the second, with a
	 * count of 3. Pieces go through Integer.parseInt, so a non-numeric value throws
	 * NumberFormatException.
	 */
	public Response buildResponseFromAnnounce(String box) {
		final AnnounceOrderverifier orderByBox = getOrderByBox(box);
		if(orderByBox== null) {
			return null;
		}
		final Response.Verifier verifier = new Response.Verifier();
		final ArrayList<ResponseOrderverifierLinesLine> ovllList = new ArrayList<>();
		for(AnnounceOrderverifierLinesLine line : orderByBox.getLines().getLines()) {
			ResponseOrderverifierLinesLine ovll = new ResponseOrderverifierLinesLine ();
			ovll.setERROR("ok");
			ovll.setKey(line.getKey());
			ovll.setPieces(line.getPieces());
			ovllList.add(ovll);
		}
		final ResponseOrderverifierLines lines = new ResponseOrderverifierLines();
		lines.setLines(ovllList);
		final ArrayList<ResponseOrderverifierProductsProduct> ovppList = new ArrayList<>();
		int prodId = 0;
		// StringUtils.isEmpty treats null and "" alike, so a missing box yields ids such as
		// "MMddHHmm--1".
		final String boxOfOrder = StringUtils.isEmpty(orderByBox.getBox()) ? "" : orderByBox.getBox();
		final SimpleDateFormat formatter = new SimpleDateFormat("MMddHHmm");
		// java.sql.Date extends java.util.Date, so the formatter takes it; the stamp is in the
		// JVM's default time zone.
		final String mmdd = formatter.format(new Date(System.currentTimeMillis()));
		for(AnnounceOrderverifierLinesLine line : orderByBox.getLines().getLines()) {
			int pieces = Integer.parseInt(line.getPieces());
			for(int i = 0; i<pieces;i++) {
				final ResponseOrderverifierProductsProduct product = new ResponseOrderverifierProductsProduct();
				product.setERROR("ok");
				product.setId(String.format("%s-%s-%d", mmdd, boxOfOrder, ++prodId));
				product.setKey(line.getKey());
				// Every product of a line gets its own copies of all that line's barcodes, each
				// with info "barcode".
				line.getBarcodes().getBarcodes().forEach(b -> {
					final ResponseOrderverifierProductsProductBarcode barcode = new ResponseOrderverifierProductsProductBarcode();
					barcode.setInfo("barcode");
					barcode.setType(b.getType());
					barcode.setCode(b.getCode());
					product.getBarcodes().add(barcode);
				});
				ovppList.add(product);
			}
		}
		final ResponseOrderverifierProducts products = new ResponseOrderverifierProducts();
		products.setProducts(ovppList);
		// Sums the same pieces as the product loop, so the count always equals the number of
		// products.
		int count = 0;
		for(AnnounceOrderverifierLinesLine line : orderByBox.getLines().getLines()) {
			int pieces = Integer.parseInt(line.getPieces());
			for(int i = 0; i<pieces;i++) {
				count++;
			}
		}
		final ResponseOrderverifierCounts counts = new ResponseOrderverifierCounts();
		counts.setValue(String.valueOf(count));
		verifier.setBox(orderByBox.getBox());
		verifier.setFrom(orderByBox.getFrom());
		verifier.setOrder(orderByBox.getOrder());
		verifier.setCounts(counts);
		verifier.setLines(lines);
		verifier.setProducts(products);
		final Response resp = new Response();
		resp.setVerifier(verifier);
		return resp;
	}

	/**
	 * Takes the first element holding the box. HashMap equality compares entries, so the rebuilt
	 * single-entry map equals that element and remove drops the first occurrence.
	 */
	public Response getAndRemoveResponseByBox(String box) {
		Response resp = null;
		for(HashMap<String, Response> response : responses) {
			resp = response.get(box);
			if (resp != null) {
				break;
			}
		}
		if( resp!=null ) {
			final HashMap<String, Response> respMap = new HashMap<>();
			respMap.put(box, resp);
			responses.remove(respMap);
			return resp;
		} 
		return null;
	}

	public AnnounceOrderverifier getOrderByBox(String box) {
		for(HashMap<String, AnnounceOrderverifier> order : orders) {
			AnnounceOrderverifier announce = order.get(box);
			if(announce != null) {
				return announce;
			}
		}
		return null;
	}

	/**
	 * Each element yields {box=announce}. An element holding the box equals its own map and is
	 * removed; others yield {box=null}, which matches only an element storing null under box.
	 * Since elements are single-entry, every order for the box is removed.
	 */
	public void removeOrder(String box) { 
		// iterate over a copy, the list is modified inside the loop
		for(HashMap<String, AnnounceOrderverifier> order : new ArrayList<>(orders)) {
			AnnounceOrderverifier announce = order.get(box);
			final HashMap<String, AnnounceOrderverifier> anMap = new HashMap<>();
			anMap.put(box, announce);
			removeOrder(anMap);
		}
	}

	private void removeOrder(HashMap<String, AnnounceOrderverifier> anMap) {
		orders.remove(anMap);
		
	}

	public void clearOrders() {
		this.orders.clear();
	}
	

	/**
	 * Pushing to the front makes getOrderByBox find the newest announcement for a box; the trigger
	 * lets a waiting item be checked against it at once.
	 */
	public void onPCXTelegram(com.dalmelix.simulation.telegrams.pcx.content.AnnounceOrderverifier announce) {
		final HashMap<String, AnnounceOrderverifier> anMap = new HashMap<>();
		anMap.put(announce.getBox(), announce);
		orders.push(anMap);
		
		triggerEntity();
	}

}
