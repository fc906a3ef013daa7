/*
 * Holds one error setting for a GET or PUT order: the affected item, a numeric code, flags for
 * rack, execute, reset and destroying the item, and five tu values (type, length, width, height,
 * weight). It is a plain serializable bean. isGetError and isPutError classify it by comparing the
 * order string.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

public class AbstractSRMError implements Serializable {

   private static final long serialVersionUID = 1L;

   protected String item;
   protected String order;

   protected boolean rack;
   protected int code;
   protected boolean execute;
   protected boolean reset;
   protected boolean destroyItem;

   protected int tuType;
   protected int tuLength;
   protected int tuWidth;
   protected int tuHeight;
   protected int tuWeight;


   /**
    * Defaults to an empty item and a GET order with code 0, with rack, execute and reset false.
    * Each tu value is -1. destroyItem is not assigned, so it keeps the Java default of false.
    */
   public AbstractSRMError() {
      this.item = "";
      this.order = "GET";
      this.rack = false;
      this.code = 0;
      this.execute = false;
      this.reset = false;
      this.tuType = -1;
      this.tuLength = -1;
      this.tuWidth = -1;
      this.tuHeight = -1;
      this.tuWeight = -1;
   }

   /**
    * Stores every argument as given, with no checks. A null order makes isGetError and isPutError
    * throw NullPointerException, because both call equals on it.
    */
   public AbstractSRMError(String item, String order, boolean rack, int code, boolean execute, boolean reset, boolean destroyItem, int tuType, int tuLength, int tuWidth, int tuHeight, int tuWeight) {
      this.item = item;
      this.order = order;
      this.rack = rack;
      this.code = code;
      this.execute = execute;
      this.reset = reset;
      this.destroyItem = destroyItem;
      this.tuType = tuType;
      this.tuLength = tuLength;
      this.tuWidth = tuWidth;
      this.tuHeight = tuHeight;
      this.tuWeight = tuWeight;
   }

   @Override
   public String toString() {
      return "AbstractSRMError [item=" + item + ", order=" + order + ", rack=" + rack + ", code=" + code + ", execute="
            + execute + ", reset=" + reset + ", destroyItem=" + destroyItem + ", tuType=" + tuType + ", tuLength="
            + tuLength + ", tuWidth=" + tuWidth + ", tuHeight=" + tuHeight + ", tuWeight=" + tuWeight + "]";
   }

   /**
    * This is an exact, case-sensitive match. An order such as "get" or "MOVE" makes both
    * isGetError and isPutError return false.
    */
   public boolean isGetError() {
      return order.equals("GET");
   }

   public boolean isPutError() {
      return order.equals("PUT");
   }

   public String getItem() {
      return item;
   }

   public void setItem(String item) {
      this.item = item;
   }

   public String getOrder() {
      return order;
   }

   public void setOrder(String order) {
      this.order = order;
   }

   public boolean isRack() {
      return rack;
   }

   public void setRack(boolean rack) {
      this.rack = rack;
   }

   public int getCode() {
      return code;
   }

   public void setCode(int code) {
      this.code = code;
   }

   public boolean isExecute() {
      return execute;
   }

   public void setExecute(boolean execute) {
      this.execute = execute;
   }

   public boolean isReset() {
      return reset;
   }

   public void setReset(boolean reset) {
      this.reset = reset;
   }

   public boolean isDestroyItem() {
      return destroyItem;
   }

   public void setDestroyItem(boolean destroyItem) {
      this.destroyItem = destroyItem;
   }

   public int getTuType() {
      return tuType;
   }

   public void setTuType(int tuType) {
      this.tuType = tuType;
   }

   public int getTuLength() {
      return tuLength;
   }

   public void setTuLength(int tuLength) {
      this.tuLength = tuLength;
   }

   public int getTuWidth() {
      return tuWidth;
   }

   public void setTuWidth(int tuWidth) {
      this.tuWidth = tuWidth;
   }

   public int getTuHeight() {
      return tuHeight;
   }

   public void setTuHeight(int tuHeight) {
      this.tuHeight = tuHeight;
   }

   public int getTuWeight() {
      return tuWeight;
   }

   public void setTuWeight(int tuWeight) {
      this.tuWeight = tuWeight;
   }

}
