/*
 * Converts simulation items to and from ItemHandOverRequestBody, so an item can travel as plain
 * fields and be rebuilt on the other side. buildRequest flattens the class name, sizes, detail
 * text, tags and colors (as RGB integers) into the body, and buildItem reverses this. buildItem
 * calls newInstance, which picks the concrete item class by its simple name from a shared, lazily
 * filled class list. The list starts with Pallet and Bin, and registerItemClass adds more; a class
 * must be registered before a body naming it is rebuilt, or a plain Item comes back.
 */
package com.dalmelix.simulation.entities.rest;

import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.items.Pallet;
import com.obtedor.socif.sdxp.cs.SdxpCsLuInfoStructure;
import com.obtedor.socif.sdxp.cs.SdxpCsPreInstructionStructure;

import java.awt.Color;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemHandOverRequestAdapter {

	private static volatile List<Class> itemClasses;
	private static final Logger log = LoggerFactory.getLogger(ItemHandOverRequestAdapter.class);

	public static <T extends Item> T buildNewItem(String luId, String luTypeName, Class<T> clazz) {
		return buildNewItem(luId, luTypeName, clazz, null);
	}
	
	/**
	 * Creates the item through its no-argument constructor and gives it the id, a "type" tag, a
	 * light grey background and a black foreground; the optional decorator runs last and may
	 * override any of these. If anything throws, including the decorator, the error is logged and
	 * null is returned, so callers must check the result.
	 */
	public static <T extends Item> T buildNewItem(String luId, String luTypeName, Class<T> clazz, Consumer<T> decorator){
		try {
			T item = clazz.getDeclaredConstructor().newInstance();
			item.setId(luId);
			item.setStringTag("type", luTypeName);
			item.setBackGroundColor(new Color(192,192,192));
			item.setForeGroundColor(new Color(0,0,0));
			
			if (decorator != null) decorator.accept(item);
			return item;
		} catch (Exception e) {
			log.error("buildNewItem failed.", e);
			return null;
		}
	}

	/**
	 * Builds a handoverRequestBody from an item.
	 * 
	 * @param item                the item.
	 * @param storageLocationID the point id, where the item was placed
	 * @return the related request
	 */
	public static ItemHandOverRequestBody buildRequest(Item item, String storageLocationID,
			SdxpCsLuInfoStructure luInformation, List<SdxpCsPreInstructionStructure> preInstructions) {
		ItemHandOverRequestBody request = new ItemHandOverRequestBody(item.getId(), storageLocationID);
		request.setSimpleClassName(item.getClass().getSimpleName());
		request.setSizex(item.getSizex());
		request.setSizey(item.getSizey());
		request.setSizez(item.getSizez());
		request.setDetailText(item.getDetailText());
		request.setTags(item.getTags());
		// When a color is missing, its int field stays 0, and buildItem later turns that 0 back
		// into black.
		if (item.getForeGroundColor() != null)
			request.setForeGroundColorRbg(item.getForeGroundColor().getRGB());
		else 
			log.error("buildRequest: Foreground color null: "+request.toString());
		
		if (item.getBackGroundColor() != null)
			request.setBackGroundColorRbg(item.getBackGroundColor().getRGB());
		else 
			log.error("buildRequest: Background color null: "+request.toString());
		
		request.setLuInformation(luInformation);
		request.setPreInstructions(preInstructions);
		return request;
	}

	/**
	 * Builds an item from a handoverRequestBody item.
	 * 
	 * @param request the related request
	 * @return item.
	 */
	public static Item buildItem(ItemHandOverRequestBody request) {
		Item item = newInstance(request.getSimpleClassName());
		if (item != null) {
			item.setId(request.getLoadingUnitID());
			item.setSizex(request.getSizex());
			item.setSizey(request.getSizey());
			item.setSizez(request.getSizez());
			item.setDetailText(request.getDetailText());
			item.setTags(request.getTags());
			item.setForeGroundColor(new Color(request.getForeGroundColorRbg()));
			item.setBackGroundColor(new Color(request.getBackGroundColorRbg()));
		}
		return item;
	}

	public static Item newInstance(String simpleClassName) {
		try {
			for (Class clazz: getItemClasses()) {
				// Matching ignores case, so "pallet" selects Pallet, and the first match in list
				// order wins. An unknown name, or a constructor that throws, falls back to a plain
				// Item.
				if (clazz.getSimpleName().equalsIgnoreCase(simpleClassName)) {
					return (Item)clazz.getDeclaredConstructor().newInstance();
				}
			}
		} catch (Exception e) {
			log.error("newInstance failed.", e);
		}
		return new Item();
	}

	public static List<Class> getItemClasses() {
		if (itemClasses == null) {
			initializeItemClasses();
		}
		return itemClasses;
	}

	/**
	 * The method is synchronized and checks for null again, so threads racing through
	 * getItemClasses create the default list only once. The volatile field makes the finished list
	 * visible to all threads.
	 */
	public static synchronized void initializeItemClasses() {
		if (itemClasses == null) {
			List<Class> classes = new CopyOnWriteArrayList<Class>();
			classes.add(Pallet.class);
			classes.add(Bin.class);
			itemClasses = classes;
		}
	}
	
	public static synchronized void registerItemClass(Class clazz) {
		getItemClasses().add(clazz);
	}

}
