/*
 * Declares the six item REST endpoints and the request and response types they exchange;
 * ItemController implements them and inherits these mappings. Failures reach the client as
 * ResponseStatusException statuses thrown by the implementation. The nested classes are implicitly
 * static interface members, so they are built without an outer instance.
 */
package com.dalmelix.simulation.entities.rest;

import java.util.ArrayList;
import java.util.Map;

import javax.annotation.Nonnull;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public interface ItemControllerOperations {

    /**
     * Returns no body, and a 200 only means the input event was queued. A missing entity gives
     * 404, a duplicate id 409, and an unready entity (when checkEntity is set) or an unsupported
     * type 400.
     */
    @PostMapping(path = "/createItemOnLocation")
    void createItemOnLocation(@RequestBody(required = true) ItemCreateRequestBody request);

    @PostMapping("/destroyItemOnLocation")
    ResponseEntity<DestroyItemResponse> destroyItemOnLocation(@RequestBody(required = true) ItemDeleteRequestBody request);

    /**
     * Destroys every item on the location; the implementation passes an empty loadingUnitID to the
     * shared destroy helper.
     */
    @DeleteMapping("/destroyItemsOnLocation")
    ResponseEntity<DestroyItemResponse> destroyItemsOnLocation(@RequestParam(name="storageLocationID", required = true) String storageLocationID);

    @GetMapping(value = "/getItemOnLocation")
    ResponseEntity<ItemRequestResponse> getItemOnLocation(@RequestParam(name = "loadingUnitID")  String loadingUnitID,
                                                              @RequestParam(name="storageLocationID", required = true)  String storageLocationID);

    @GetMapping(value = "/getItemsOnLocation")
    ResponseEntity<ItemRequestResponseList> getItemsOnLocation(@RequestParam(name="storageLocationID", required = true)  String storageLocationID);

    /**
     * Matches the barcode tag or the item id, searching cached entities first and then all core
     * entities, and returns the first hit.
     */
    @GetMapping(value = "/getItem")
    ResponseEntity<ItemRequestResponse> getItem(@RequestParam(name = "loadingUnitID")  String loadingUnitID);

    /**
     * response of a get item request
     */
    final public class ItemRequestResponse {
        private String loadingUnitID;
        private String storageLocationID;

        public ItemRequestResponse(@Nonnull String loadingUnitID, @Nonnull String storageLocationID) {
            this.loadingUnitID = loadingUnitID;
            this.storageLocationID = storageLocationID;
        }

        public String getLoadingUnitID() {
            return loadingUnitID;
        }

        public String getStorageLocationID() {
            return storageLocationID;
        }
    }

    /**
     * Extending ArrayList gives the stream collector in getItemsOnLocation a concrete type and
     * serialises as a plain list; the UID is there because ArrayList is Serializable.
     */
    final public class ItemRequestResponseList extends ArrayList<ItemRequestResponse> {
        private static final long serialVersionUID = -5410801824301199481L;
    }

    /**
     * request to create an item (e.g. incoming)
     */
    final public class ItemCreateRequestBody
    {
        private String loadingUnitID;
        private String storageLocationID;
        /**
         * Used as the luType on SDXP conveyors and as the type tag on virtual WMS conveyors; bin
         * and pallet conveyors take their type from the conveyor instead.
         */
        private String loadAidID;
        /**
         * On non-SDXP conveyors, a dimension above zero is also divided by 1000.0 into the item
         * size, so length 1200 gives sizex 1.2. Zero or less leaves the size unchanged.
         */
        private int length;
        private int width;
        private int height;
        private int weight;
        /**
         * May be null, in which case no tags are copied onto the item.
         */
        private Map<String, Object> tags;
        /**
         * Defaults to false; when true, creation is refused with 400 if the entity is in error or
         * not ready for external input.
         */
        private boolean checkEntity;


        public ItemCreateRequestBody() {}

        public ItemCreateRequestBody(String loadingUnitID, String storageLocationID,
                                     String loadAidID, int length, int width, int height, int weight, Map<String, Object> tags,
                                     boolean checkEntity) {
            this.loadingUnitID = loadingUnitID;
            this.storageLocationID = storageLocationID;
            this.loadAidID = loadAidID;
            this.length = length;
            this.width = width;
            this.height = height;
            this.weight = weight;
            this.tags = tags;
            this.checkEntity = checkEntity;
        }

        public String getLoadingUnitID() {
            return loadingUnitID;
        }

        public String getStorageLocationID() {
            return storageLocationID;
        }

        public String getLoadAidID() {
            return loadAidID;
        }

        public int getLength() {
            return length;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getWeight() {
            return weight;
        }

        public Map<String, Object> getTags() {
            return tags;
        }

        public boolean getCheckEntity() {
            return checkEntity;
        }

        public boolean isCheckEntity() {
            return checkEntity;
        }
    }

    /**
     * request to destroy an item (e.g. outgoing)
     */
    final public class ItemDeleteRequestBody {

        /**
         * Null or empty means every item on the location is destroyed.
         */
        private String loadingUnitID;
        private String storageLocationID;

        public ItemDeleteRequestBody() {}

        public ItemDeleteRequestBody(String loadingUnitID, String storageLocationID)
        {
            this.loadingUnitID = loadingUnitID;
            this.storageLocationID = storageLocationID;
        }

        public String getLoadingUnitID()
        {
            return loadingUnitID;
        }

        public String getStorageLocationID()
        {
            return storageLocationID;
        }
    }

    /**
     * result of destroying a item
     */
    final public class DestroyItemResponse {
        /**
         * Both flags are set only when the requested item is missing: inTransfer if the entity is
         * transferring, otherwise inputInTransfer if its first input is utilized.
         */
        private boolean inTransfer;
        private boolean inputInTransfer;

        public DestroyItemResponse() {}

        public DestroyItemResponse(boolean inTransfer, boolean inputInTransfer) {
            this.inTransfer = inTransfer;
            this.inputInTransfer = inputInTransfer;
        }

        public boolean getInTransfer() {
            return inTransfer;
        }

        public boolean getInputInTransfer() {
            return inputInTransfer;
        }

        public boolean isInTransfer() {
            return inTransfer;
        }

        public boolean isInputInTransfer() {
            return inputInTransfer;
        }

        /**
         * True only when neither flag is set, so (true, false) gives false.
         */
        public boolean isResponseOk() {
            return !inTransfer && !inputInTransfer;
        }

    }

}
