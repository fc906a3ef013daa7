package com.dalmelix.simulation.entities.rest;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.PalletConveyor;
import com.dalmelix.simulation.entities.TT08xxPalletConveyor;
import com.dalmelix.simulation.entities.VirtualWmsBinConveyor;
import com.dalmelix.simulation.entities.VirtualWmsPalletConveyor;
import com.dalmelix.simulation.entities.sdxp.AbstractSdxpConveyor;
import com.dalmelix.simulation.entities.sdxp.CsItemDefaults;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.items.ITaggedItem;
import com.dalmelix.simulation.items.Pallet;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

/**
 * implementation of the ItemControllerOperations
 */
@RestController
public class ItemController extends AbstractRestController implements ItemControllerOperations {

    /**
     * Rejections happen in this order: unknown entity 404, duplicate item id 409, not ready 400
     * (only when checkEntity is set), unsupported conveyor type 400. The input is queued as an
     * external event, so returning does not mean the item is already on the conveyor.
     */
    @Override
    public void createItemOnLocation(ItemCreateRequestBody request) {
        Item item = null;

        // find conveyor
        Entity conveyor = getEntity(request.getStorageLocationID());
        if (conveyor == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND,
                    "unable to create Item " + request.getLoadingUnitID() + " on " + request.getStorageLocationID() + ": no such entity");
        }

        // check if there is already an item with the same id
        if (conveyor.getItemById(request.getLoadingUnitID(), true) != null) {
            throw new ResponseStatusException(HttpStatus.CONFLICT,
                    "unable to create Item "+ request.getLoadingUnitID() + " on " + request.getStorageLocationID() + " already there!");
        }

        // check if entity is ready for input
        if (request.isCheckEntity() && (conveyor.isError() || !conveyor.readyForExternalInput(item))) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST,
                    "unable to create Item " + request.getLoadingUnitID() + " on " + request.getStorageLocationID() + " because conveyor is not ready!");
        }

        // create item depending on type
        if (conveyor instanceof PalletConveyor) {
            item = createItem((PalletConveyor)conveyor, request);
        } else if (conveyor instanceof TT08xxPalletConveyor) {
            item = createItem((TT08xxPalletConveyor)conveyor, request);
        } else if (conveyor instanceof BinConveyor) {
            item = createItem((BinConveyor)conveyor, request);
        } else if (conveyor instanceof AbstractSdxpConveyor) {
            item = createItem((AbstractSdxpConveyor)conveyor, request);
        } else if (conveyor instanceof VirtualWmsBinConveyor) {
            item = createItem((VirtualWmsBinConveyor)conveyor, request);
        } else if (conveyor instanceof VirtualWmsPalletConveyor) {
            item = createItem((VirtualWmsPalletConveyor)conveyor, request);
        } else {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "conveyor with id " + request.getStorageLocationID() + " is not supported type");
        }
        // Each branch above either assigns item or throws, so item is non-null here.
        item.setCore(core);

        // do the input
        onInput(conveyor, item);
    }

    @Override
    public ResponseEntity<DestroyItemResponse> destroyItemOnLocation(ItemDeleteRequestBody request) {
        DestroyItemResponse destroyItemResponse = destroyItem(request.getLoadingUnitID(), request.getStorageLocationID());
        return ResponseEntity.ok(destroyItemResponse);
    }

    @Override
    public ResponseEntity<DestroyItemResponse> destroyItemsOnLocation(String storageLocationID) {
        // An empty id makes destroyItem remove every item on the location.
        DestroyItemResponse destroyItemResponse = destroyItem("", storageLocationID);
        return ResponseEntity.ok(destroyItemResponse);
    }

    @Override
    public ResponseEntity<ItemRequestResponse> getItemOnLocation(String loadingUnitID, String storageLocationID) {
        Entity entity = getEntity(storageLocationID);
        if (entity == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND,
                    "unable to get Item "+ loadingUnitID + " on " + storageLocationID + ": no such entity");
        }
        Item item =  entity.getItemById(loadingUnitID, false);
        if (item == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND,
                    "unable to get Item "+ loadingUnitID + " on " + storageLocationID + ": no such item on that entity");
        }
        ItemRequestResponse itemRequestResponse = new ItemRequestResponse(item.getId(), entity.getId());
        return ResponseEntity.ok(itemRequestResponse);
    }

    @Override
    public ResponseEntity<ItemRequestResponseList> getItemsOnLocation(String storageLocationID) {
        Entity entity = getEntity(storageLocationID);
        if (entity == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND,
                    "unable to get Items on " + storageLocationID + ": no such entity");
        }
        List<Item> items = entity.getItems();
        // Collects straight into ItemRequestResponseList. An entity without items yields an empty
        // list, not a 404.
        ItemRequestResponseList itemRequestResponse =
                items.stream().map((item) -> new ItemRequestResponse(item.getId(), entity.getId()))
                        .collect(ItemRequestResponseList::new, ArrayList::add, (col1, col2) -> col1.addAll(col2));
        return ResponseEntity.ok(itemRequestResponse);
    }

    @Override
    public ResponseEntity<ItemRequestResponse> getItem(String loadingUnitID) {
        Optional<ItemRequestResponse> itemRequestResponse = getItemByLuId(loadingUnitID);
        // An unknown id gives a bare 404 with no message.
        if (itemRequestResponse.isEmpty()) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND);
        }
        return ResponseEntity.ok(itemRequestResponse.get());
    }

    /**
     * helper method to get an item by it's barcode tag or it's id
     *
     * @param loadingUnitID the loading unit id or barcode
     * @return the response item
     */
    private Optional<ItemRequestResponse> getItemByLuId(String loadingUnitID) {
        // Entities cached by earlier lookups are searched first, then all core entities, so cached
        // entities are scanned twice on a miss. The first match wins.
        if (getEntityCache() != null) {
            for (Entity entity : getEntityCache().values()) {
                for (Item item : entity.getItems()) {
                    // For each item the barcode tag is tested before the id, so a barcode equal to
                    // the query is found even when the item id differs.
                    if (item.hasTag("barcode") && item.getStringTag("barcode").equals(loadingUnitID)) {
                        return Optional.of(new ItemRequestResponse(item.getId(), entity.getId()));
                    }
                    if (item.getId().equals(loadingUnitID)) {
                        return Optional.of(new ItemRequestResponse(item.getId(), entity.getId()));
                    }
                }
            }
        }
        // now go over all entities instead
        for (Entity entity : core.getEntities()) {
            for (Item item : entity.getItems()) {
                if (item.hasTag("barcode") && item.getStringTag("barcode").equals(loadingUnitID)) {
                    return Optional.of(new ItemRequestResponse(item.getId(), entity.getId()));
                }
                if (item.getId().equals(loadingUnitID)) {
                    return Optional.of(new ItemRequestResponse(item.getId(), entity.getId()));
                }
            }
        }
        return Optional.empty();
    }

    /**
     * create item on bin conveyor
     *
     * @param binConveyor the conveyor for bin creation
     * @param request the request
     * @return the created bin
     */
    private Item createItem(BinConveyor binConveyor, ItemCreateRequestBody request) {
        // create bin
        Bin bin = new Bin();
        // copy properties from conveyor
        bin.setType(binConveyor.getBinType());
        // These conveyor defaults are set first. applyItemProperties then overrides each size for
        // which the request gives a positive dimension.
        bin.setSizex(binConveyor.getBinSizex());
        bin.setSizey(binConveyor.getBinSizey());
        bin.setSizez(binConveyor.getBinSizez());
        bin.setRotation(binConveyor.getBinRotation());

        // apply supplied properties to bin and return it
        applyItemProperties(bin, request);
        return bin;
    }

    /**
     * apply supplied item creation request properties to an item
     *
     * @param item the target item
     * @param request the request
     */
    private void applyItemProperties(ITaggedItem item, ItemCreateRequestBody request) {
        ((Item)item).setId(request.getLoadingUnitID());

        // The raw request values are stored first. Below, only positive dimensions are divided by
        // 1000 into sizes, so 0 keeps the existing size.
        item.setWidth(request.getWidth());
        item.setLength(request.getLength());
        item.setHeight(request.getHeight());
        item.setWeight(request.getWeight());
        if (request.getTags() != null) {
            // Request tags are merged into the item's tags, and equal keys take the request value.
            // Null tags are skipped.
            item.getTags().putAll(request.getTags());
        }
        // Length maps to sizex, width to sizey and height to sizez. For example, a length of 1200
        // gives a sizex of 1.2.
        if (request.getLength() > 0) {
            ((Item) item).setSizex(request.getLength()/1000.0d);
        }
        if (request.getWidth() > 0) {
            ((Item) item).setSizey(request.getWidth()/1000.0d);
        }
        if (request.getHeight() > 0) {
            ((Item) item).setSizez(request.getHeight()/1000.0d);
        }
        item.setAnnounced(false);
    }

    /**
     * create item on pallet conveyor
     *
     * @param palConveyor the conveyor for pallet creation
     * @param request the request
     * @return the created pallet
     */
    private Item createItem(PalletConveyor palConveyor, ItemCreateRequestBody request) {
        // create pallet
        Pallet pallet = new Pallet();
        // copy properties from conveyor
        pallet.setType(palConveyor.getPalletType());
        pallet.setSizex(palConveyor.getPalletSizex());
        pallet.setSizey(palConveyor.getPalletSizey());
        pallet.setSizez(palConveyor.getPalletSizez());
        pallet.setRotation(palConveyor.getPalletRotation());

        // apply supplied properties to pallet and return it
        applyItemProperties(pallet, request);
        return pallet;
    }

    /**
     * create item on a vwms bin conveyor
     *
     * @param conveyor the conveyor
     * @param request the request
     * @return the item
     */
    private Item createItem(VirtualWmsBinConveyor conveyor, ItemCreateRequestBody request) {
        // create bin
        Bin bin = new Bin();

        // blindly copy suggested type
        bin.setStringTag("type", request.getLoadAidID());

        // apply supplied properties to bin and return it
        applyItemProperties(bin, request);
        // Unlike BinConveyor, this conveyor supplies no type or size defaults. The load aid id is
        // kept only as the "type" tag.
        return bin;
    }

    /**
     * create item on a vwms pallet conveyor
     *
     * @param conveyor the conveyor
     * @param request the request
     * @return the item
     */
    private Item createItem(VirtualWmsPalletConveyor conveyor, ItemCreateRequestBody request) {
        // create pallet
        Pallet pallet = new Pallet();

        // blindly copy suggested type
        pallet.setStringTag("type", request.getLoadAidID());

        // apply supplied properties to pallet and return it
        applyItemProperties(pallet, request);
        return pallet;
    }

    /**
     * create item on TT08xx pallet conveyor
     *
     * @param palConveyor the conveyor for pallet creation
     * @param request the request
     * @return the created pallet
     */
    private Item createItem(TT08xxPalletConveyor palConveyor, ItemCreateRequestBody request) {
        // create pallet
        Pallet pallet = new Pallet();
        // copy properties from conveyor
        pallet.setType(palConveyor.getPalletType());
        pallet.setSizex(palConveyor.getPalletSizex());
        pallet.setSizey(palConveyor.getPalletSizey());
        pallet.setSizez(palConveyor.getPalletSizez());
        pallet.setRotation(palConveyor.getPalletRotation());

        // apply supplied properties to pallet and return it
        applyItemProperties(pallet, request);
        return pallet;
    }

    /**
     * create item on conveyor
     *
     * @param conveyor the conveyor
     * @param request the request
     * @return the created item
     */
    private Item createItem(AbstractSdxpConveyor conveyor, ItemCreateRequestBody request) {
        // create the item
        Item item = conveyor.createNewItem(null);

        // Request values go into the defaults and are applied to the item by initialise below.
        CsItemDefaults csItemDefaults = new CsItemDefaults(conveyor);
        csItemDefaults.setLuId(request.getLoadingUnitID());
        csItemDefaults.setLuType(request.getLoadAidID());
        csItemDefaults.setLuWidth(request.getWidth());
        csItemDefaults.setLuLength(request.getLength());
        csItemDefaults.setLuHeight(request.getHeight());
        csItemDefaults.setLuWeight(request.getWeight());
        // apply the supplied tags to the item
        if (request.getTags() != null) {
            // The tags are added before initialise runs, so they are already on the item at that
            // point.
            item.getTags().putAll(request.getTags());
        }

        csItemDefaults.initialise(item, conveyor);

        return item;
    }

    /**
     * destroy a specific item or all items on a conveyor
     * @param loadingUnitID the loading unit id, empty for all
     * @param storageLocationID the conveyor it is on
     * @return the destroy result
     */
    private DestroyItemResponse destroyItem(String loadingUnitID, String storageLocationID) {
        // find source conveyor
        Entity conveyor = getEntity(storageLocationID);
        if (conveyor == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND,
                    "unable to destroy Item "+ loadingUnitID + " on " + storageLocationID + ": no such entity");
        }
        // A null or empty id selects every item on the location.
        if (loadingUnitID != null && !loadingUnitID.equals("")) {
            // try to remove one specific item
            Item item =  conveyor.getItemById(loadingUnitID, true);
            if (item == null) {
                // A missing item is not treated as an error while the conveyor or its first input
                // is in transfer. The response flags tell the caller which of the two cases
                // applied.
                if (conveyor.inTransfer()) {
                    core.logWarn(this, "inTransfer: " + conveyor.toString());
                    return new DestroyItemResponse(true, false);
                }
                // The isEmpty check guards getInputEntity(0). Only the first input is examined.
                if (!conveyor.getInputs().isEmpty() && conveyor.getInputEntity(0).isUtilized()) {
                    core.logWarn(this, "input " + conveyor.getInputEntity(0).toString() + " inTransfer: " + conveyor.toString());
                    return new DestroyItemResponse(false, true);
                }
                core.logError(this,"unable to destroy Item " + loadingUnitID + " on " + storageLocationID + ": no such item on that entity");
                throw new ResponseStatusException(HttpStatus.NOT_FOUND,
                        "unable to destroy Item " + loadingUnitID + " on " + storageLocationID + ": no such item on that entity");
            } else {
                // finally do the output
                onOutput(conveyor, item);
                // This default response reports success once the output is queued. A later
                // readiness failure is only logged.
                return new DestroyItemResponse();
            }
        } else {
            // try to destroy everything on the location
            List<Item> items = conveyor.getItems();
            // One output event is queued per item, and each checks readiness when it runs. An
            // empty conveyor still gets a success response.
            items.stream().forEach((item) -> onOutput(conveyor, item));
            return new DestroyItemResponse();
        }
    }

    /**
     * helper method to do the output of entity safely
     *
     * @param conveyor the target entity
     * @param item the item
     */
    private void onOutput(Entity conveyor, Item item) {
        // Readiness is checked when the event runs, not when the request arrives. A failure is
        // logged, and the caller has already received its response.
        core.addExternalEvent(new Runnable() {
            public void run() {
                if (conveyor.readyForExternalOutput(item)) {
                    conveyor.onOutput(null, item);
                } else {
                    // Inside the anonymous Runnable, this refers to the Runnable, not the
                    // controller, so the log names the Runnable as its source.
                    core.logError(this,"unable to destroy Item on " + conveyor.getId() + ", entity not ready for output");
                }
            }
        });
    }

    /**
     * helper method to do the input to entity safely
     *
     * @param conveyor the target entity
     * @param item the item
     */
    private void onInput(Entity conveyor, Item item) {
        // No readiness check happens here. Any check was already made in createItemOnLocation, and
        // only when checkEntity was set.
        core.addExternalEvent(new Runnable() {
            public void run() {
                conveyor.onInput(null, item);
            }
        });
    }

}
