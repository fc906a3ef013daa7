/*
 * A serializable holder for one article's data. String fields start as "", quantity starts at 1,
 * and index and subItemQuantity start at -1. toString prints each field except quantity as "name
 * <value>" inside one pair of angle brackets.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

public class VMaxArticleData implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	protected String articleId = "";
	protected String articleName = "";
	/**
	 * Starts at 1, so a new object counts as one unit until set otherwise.
	 */
	protected int    quantity = 1;
	protected String dosageForm = "";
	protected String packagingUnit = "";
	protected String batchNumber = "";
	protected String deliveryNumber = "";
	protected String expiryDate = "";
	protected String externalId = "";
	protected String input = "";
	protected String text = "";
	/**
	 * -1 until a caller assigns an index.
	 */
	protected int index = -1;
	protected String stockLocationId = "";	
	/**
	 * -1 until a caller assigns a sub-item quantity.
	 */
	protected long subItemQuantity = -1L;
	
	public int getQuantity() {
		return quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public String getArticleId() {
		return articleId;
	}
	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}
	public String getArticleName() {
		return articleName;
	}
	public void setArticleName(String articleName) {
		this.articleName = articleName;
	}
	public String getDosageForm() {
		return dosageForm;
	}
	public void setDosageForm(String dosageForm) {
		this.dosageForm = dosageForm;
	}
	public String getPackagingUnit() {
		return packagingUnit;
	}
	public void setPackagingUnit(String packagingUnit) {
		this.packagingUnit = packagingUnit;
	}
	public String getBatchNumber() {
		return batchNumber;
	}
	public void setBatchNumber(String batchNumber) {
		this.batchNumber = batchNumber;
	}
	public String getDeliveryNumber() {
		return deliveryNumber;
	}
	public void setDeliveryNumber(String deliveryNumber) {
		this.deliveryNumber = deliveryNumber;
	}
	public String getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}		
	
	public String getExternalId() {
		return externalId;
	}
	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}
	
	public String getInput() {
		return input;
	}
	public void setInput(String input) {
		this.input = input;
	}
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}	
	
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	
	public String getStockLocationId() {
		return stockLocationId;
	}
	public void setStockLocationId(String stockLocationId) {
		this.stockLocationId = stockLocationId;
	}
	
	public long getSubItemQuantity() {
		return subItemQuantity;
	}
	public void setSubItemQuantity(long subItemQuantity) {
		this.subItemQuantity = subItemQuantity;
	}
	
	/**
	 * Appends each field in a fixed order, separated by single spaces, and does not print
	 * quantity. For example, with only articleId set to "A1" the output is "ArticleData <
	 * articleId <A1> articleName <> … subItemQuantity <-1> >". A field set to null prints as
	 * "null".
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("ArticleData");
		sb.append(" ");
		sb.append("<");
		
		sb.append(" ");
		sb.append("articleId <" + articleId + ">");
		
		sb.append(" ");
		sb.append("articleName <" + articleName + ">");
		
		sb.append(" ");
		sb.append("dosageForm <" + dosageForm + ">");
		
		sb.append(" ");
		sb.append("packagingUnit <" + packagingUnit + ">");
		
		sb.append(" ");
		sb.append("batchNumber <" + batchNumber + ">");
		
		sb.append(" ");
		sb.append("deliveryNumber <" + deliveryNumber + ">");
		
		sb.append(" ");
		sb.append("expiryDate <" + expiryDate + ">");
		
		sb.append(" ");
		sb.append("externalId <" + externalId + ">");
		
		sb.append(" ");
		sb.append("input <" + input + ">");
		
		sb.append(" ");
		sb.append("text <" + text + ">");
		
		sb.append(" ");
		sb.append("index <" + index + ">");
		
		sb.append(" ");
		sb.append("stockLocationId <" + stockLocationId + ">");
		
		sb.append(" ");
		sb.append("subItemQuantity <" + subItemQuantity + ">");
		
		sb.append(" ");
		sb.append(">");
		
		return sb.toString();		
	}	
}
