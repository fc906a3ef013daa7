/*
 * Configures a PCX printer station for document type 009 that can work together with a
 * pre-announce station. When preAnnounceStation is set, handleOnQuery sends no query and treats
 * the station as idle with a bin. In that case getPCXBinInsertOrder also falls back to a pseudo
 * order with zero jobs when the controller has none. Bins get a PCXPrinterError tag for a forced
 * error, otherwise an LAIReference tag holding the order's box.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.PropertyTooltip;

import org.apache.commons.lang3.StringUtils;

public class PCXBinLiddingAndInsertion extends AbstractPCXPrinter{

    private static final long serialVersionUID = 1L;

    /**
     * Written to JSON only when it differs from the default, so an unset station is left out.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    @PropertyTooltip("station at which the announce to the LAI should be sent")
    protected String preAnnounceStation;

    public PCXBinLiddingAndInsertion(){
        supportedDocumentTypes.add("009");
    }

    @Override
    public void onAttributesChanged() {
        super.onAttributesChanged();

        setStringProperty("preAnnounceStation", preAnnounceStation, "PCX Printer");
    }

    @Override
    public void onPropertiesChanged() {
        super.onPropertiesChanged();
        preAnnounceStation = getStringProperty("preAnnounceStation");
    }

    @Override
    protected void setTagsForCurrentBin(Bin bin, PCXBinInsertOrder order, PCXPrintError forcedError){
        // A forced error takes precedence over the order; with neither, the bin gets no tags.
        if(forcedError!=null){
            bin.setTag("PCXPrinterError", forcedError.toString());
            bin.setDetailText(forcedError.toString());
        }else if(order != null){
            bin.setTag("LAIReference", order.getBox());
            bin.setDetailText("LAIReference");
        }
    }

    @Override
    public void handleOnQuery(Bin bin){
        // with a pre announce station no query is sent from here
        // pretend to process the bin for later
        if(StringUtils.isNotEmpty(preAnnounceStation)) {
            // Any non-empty preAnnounceStation takes this path; null or empty falls back to the
            // normal query.
            core.logDebug(this,"process bin at LAI station: "+bin);
            super.handleIdlePrinterWithItem();
        }else{
            super.handleOnQuery(bin);
        }
    }

    @Override
    public PCXBinInsertOrder getPCXBinInsertOrder(Bin bin) {
        if (controller != null) {
            // This lookup keys on the entity id together with the bin id.
            PCXBinInsertOrder pcxBinInsertOrder = controller.getPCXBinInsertOrder(getId(), bin.getId());
            if(pcxBinInsertOrder != null){
                return  pcxBinInsertOrder;
            }

            // no order known for the bin while a pre announce station is configured -> create pseudo order
            if(StringUtils.isNotEmpty(preAnnounceStation)){
                // Reached only when a controller exists but holds no order; without a controller
                // the result stays null.
                return createPseudoOrderForBinWithNoPreAnnounce();
            }
        }
        return null;
    }

    private PCXBinInsertOrder createPseudoOrderForBinWithNoPreAnnounce(){
        // With no bin present the box id is empty.
        String boxId = getFirstItem() != null ? getFirstItem().getId() : ""; // take the id of the bin currently on the station
        PCXBinInsertOrder pcxBinInsertOrder = new PCXBinInsertOrder();
        pcxBinInsertOrder.setBox(boxId);
        pcxBinInsertOrder.setStation(getId());
        // Only box, station and zero jobs are set here; order number and barcode are not.
        pcxBinInsertOrder.setJobs(0);
        return pcxBinInsertOrder;
    }

    public String getPreAnnounceStation() {
        return preAnnounceStation;
    }

    public void setPreAnnounceStation(String preAnnounceStation) {
        this.preAnnounceStation = preAnnounceStation;
    }
}
