/*
 * Duplicates one flexi-shuttle block of the model into a new block, or into fresh aisles of the
 * same block. action reads block, port and layer numbers from a dialog into fields. It then
 * gathers the AACs, transfer conveyors, racks, lifts and shuttles whose aisle divided by 100
 * equals the source block, plus, on request, the SDXP conveyors attached to those transfer
 * conveyors, and clones them. Each clone passes through a config method for its type, which reads
 * the shared fields to rewrite ids, aisles, layers, ports and sender ids before the clones are
 * pasted and selected. currentPort is a running counter shared by these calls, so ports follow the
 * order of the clone list.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.actions.PasteAction;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.entities.BinFlexiShuttle;
import com.dalmelix.simulation.entities.BinFlexiShuttleAAC;
import com.dalmelix.simulation.entities.BinFlexiShuttleLift;
import com.dalmelix.simulation.entities.BinFlexiShuttleRack;
import com.dalmelix.simulation.entities.BinFlexiShuttleTransferConveyor;
import com.dalmelix.simulation.entities.BinFlexiShuttleTransferRack;
import com.dalmelix.simulation.entities.sdxp.CsObstructedDirectionCheck;
import com.dalmelix.simulation.entities.sdxp.CsOverflowDirection;
import com.dalmelix.simulation.entities.sdxp.CsReportingPointParam;
import com.dalmelix.simulation.entities.sdxp.SdxpBinConveyor;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DuplicateFlexiBlock implements UserFunction
{
    static String TITLE = "Duplicate Flexi Block";
    static String SFA = "SFA";

    /**
     * Layer given to cloned AACs.
     */
    private int layerSfa;
    /**
     * Target block number; when it differs from oldblock its first digit replaces the block digit
     * in ids and aisle numbers.
     */
    private int blockNew;
    /**
     * Layer for cloned racks, transfer racks, lifts and shuttles, read from the aisle-layer field.
     */
    private int layer;
    /**
     * Layer for TPR transfer conveyors and for SDXP conveyors of retrieval systems; layerStorage
     * below plays the same part for TPS conveyors and storage systems.
     */
    private int layerRetrieval;
    private int layerStorage;

    /**
     * Last port number handed out; each cloned AAC, lift and shuttle pre-increments it twice, so
     * with the default 6000 the first such clone gets sender 6001 and receiver 6002.
     */
    private int currentPort;

    /**
     * Conveyor system names of SDXP conveyors fed by (retrieval) and feeding (storage) the source
     * block's transfer conveyors; together their sizes give the offset used to renumber copied
     * systems.
     */
    private TreeSet<String> conveyorSystemsRetrieval;
    private TreeSet<String> conveyorSystemsStorage;
    private Core core;
    /**
     * Source block number, compared with aisle / 100, so aisle 105 belongs to block 1.
     */
    private int oldblock;
    /**
     * Highest aisle % 100 among the source block's AACs; added to aisle numbers when duplicating
     * inside the same block.
     */
    private int maxAisleNo;

    @Override
    public String getTitle()
    {
        return TITLE;
    }

    /**
     * Returns false on every path, including after a completed duplication.
     */
    @Override
    public boolean action(final Core _core, final List<Entity> selectedEntities, final List<Item> selectedItems)
    {
        final JPanel panel = new JPanel();
        final Editor editor = Editor.getCurrentInstance();
        core = _core;
        panel.setLayout(new GridLayout(6, 1, 5, 5));
        final JTextField blockNumberInputOld = new JTextField("1");
        final JTextField blockNumberInput = new JTextField("2");
        final JTextField portInput = new JTextField("6000");
        final JTextField layerRetrievalConveyorInput = new JTextField("4");
        final JTextField layerStorageConveyorInput = new JTextField("5");
        final JTextField layerSfaInput = new JTextField("6");
        final JTextField layerAisleInput = new JTextField("6");
        final JCheckBox includeAttachedConveyorSystems = new JCheckBox();

        panel.add(DialogUtils.createLabelledComponent("source block number:", blockNumberInputOld, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("new block number:", blockNumberInput, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("starting with port:", portInput, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("layer retrieval:", layerRetrievalConveyorInput, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("layer storage:", layerStorageConveyorInput, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("layer sfa:", layerSfaInput, 125, 125));
        panel.add(DialogUtils.createLabelledComponent("layer aisle:", layerAisleInput, 125, 125));
        panel.add(
            DialogUtils.createLabelledComponent("includeAttachedSDXPConveyorSystems", includeAttachedConveyorSystems, 125, 125));
        // Only OK continues; Cancel or closing the dialog returns false without touching the
        // model.
        final int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (result == JOptionPane.OK_OPTION)
        {
            final boolean includeConveyorSystems = includeAttachedConveyorSystems.isSelected();
            final List<Entity> clipped = new ArrayList<>();
            // All fields are parsed before any entity is read, so one non-integer entry aborts
            // with an error message and no change.
            try
            {
                layer = Integer.parseInt(layerAisleInput.getText());
                layerRetrieval = Integer.parseInt(layerRetrievalConveyorInput.getText());
                layerStorage = Integer.parseInt(layerStorageConveyorInput.getText());
                layer = Integer.parseInt(layerAisleInput.getText());
                layer = Integer.parseInt(layerAisleInput.getText());
                currentPort = Integer.parseInt(portInput.getText());
                blockNew = Integer.parseInt(blockNumberInput.getText());
                oldblock = Integer.parseInt(blockNumberInputOld.getText());
                layerSfa = Integer.parseInt(layerSfaInput.getText());
            }
            catch (final NumberFormatException ex)
            {
                JOptionPane.showMessageDialog(null, "Please enter numeric values.", TITLE, JOptionPane.ERROR_MESSAGE);
                return false;
            }

            final List<BinFlexiShuttleAAC> sfaList = core.getEntitiesByClass(BinFlexiShuttleAAC.class);
            final List<BinFlexiShuttleTransferConveyor> conveyorList = core.getEntitiesByClass(BinFlexiShuttleTransferConveyor.class);
            final List<BinFlexiShuttleRack> rackList = core.getEntitiesByClass(BinFlexiShuttleRack.class);
            final List<BinFlexiShuttleLift> liftList = core.getEntitiesByClass(BinFlexiShuttleLift.class);
            final List<BinFlexiShuttle> shuttleList = core.getEntitiesByClass(BinFlexiShuttle.class);

            // Block membership of an AAC uses its first drive track's racking aisle: aisle 205 /
            // 100 = 2.
            final List<BinFlexiShuttleAAC> sfaBlock = sfaList.stream().filter(sfa -> sfa.getDriveTracks().get(0).getRackingAisle() / 100 == oldblock)
                .collect(Collectors.toList());
            // Example: source aisles 101 to 108 give maxAisleNo 8. getAsInt throws
            // NoSuchElementException when no AAC belongs to the source block.
            maxAisleNo = sfaBlock.stream().mapToInt(sfa -> sfa.getDriveTracks().get(0).getRackingAisle() % 100).max().getAsInt();

            final List<Entity> conveyors = conveyorList.stream().filter(conv -> conv.getAisle() / 100 == oldblock).collect(Collectors.toList());

            // falls ein tp betroffen ist muss ein sdxp anlagenbereich gefunden werden, der auch kopiert wird
            // entsprechend muss auch es müssen alle anlagenbereich-felder entsprechend geändert werden
            conveyorSystemsRetrieval = new TreeSet<>();
            conveyorSystemsStorage = new TreeSet<>();
            final List<Entity> attachedSdxpConveyors = new ArrayList<>();
            // SDXP conveyors that feed a transfer conveyor mark storage systems, and those it
            // feeds mark retrieval systems; both sets are read again by configSdxpConveyor.
            if (includeConveyorSystems)
            {
                for (final Entity conveyor: conveyors)
                {
                    for (final Entity input: conveyor.getInputs())
                    {
                        if (input instanceof SdxpBinConveyor)
                        {
                            conveyorSystemsStorage.add(((SdxpBinConveyor)input).getConveyorSystem());
                        }
                    }

                    for (final Entity output: conveyor.getOutputs())
                    {
                        if (output instanceof SdxpBinConveyor)
                        {
                            conveyorSystemsRetrieval.add(((SdxpBinConveyor)output).getConveyorSystem());
                        }
                    }
                }

                // nach is input anlagenbereich mit conveyorSystemNumber suchen
                for (final String system: conveyorSystemsStorage)
                {
                    final List<SdxpBinConveyor> sdxpConveyors = core.getEntitiesByClass(SdxpBinConveyor.class);
                    // Every SDXP conveyor of the system is collected, not only the ones directly
                    // connected to a transfer conveyor.
                    attachedSdxpConveyors.addAll(sdxpConveyors.stream().filter(sdxp -> sdxp.getConveyorSystem().equals(system)).collect(Collectors.toList()));
                }

                // nach is output anlagenbereich mit conveyorSystemNumber suchen
                for (final String system: conveyorSystemsRetrieval)
                {
                    final List<SdxpBinConveyor> sdxpConveyors = core.getEntitiesByClass(SdxpBinConveyor.class);
                    // Systems already in the storage set are skipped so their conveyors are not
                    // added a second time.
                    attachedSdxpConveyors.addAll(sdxpConveyors.stream().filter(sdxp -> sdxp.getConveyorSystem().equals(system) && !conveyorSystemsStorage.contains(system)).collect(Collectors.toList()));
                }
            }

            // Racks are assigned by their first coordinate's aisle, lifts and shuttles by their
            // racking aisle, each with the same / 100 block test.
            final List<Entity> racks = rackList.stream().filter(rack -> rack.getCoordinates().get(0).getAisle() / 100 == oldblock).collect(Collectors.toList());
            final List<Entity> lifts = liftList.stream().filter(lift -> lift.getRackingAisle() / 100 == oldblock).collect(Collectors.toList());
            final List<Entity> shuttles = shuttleList.stream().filter(shuttle -> shuttle.getRackingAisle() / 100 == oldblock).collect(Collectors.toList());

            final List<Entity> entities = new ArrayList<>();
            entities.addAll(sfaBlock);
            entities.addAll(conveyors);
            entities.addAll(attachedSdxpConveyors);
            entities.addAll(racks);
            entities.addAll(lifts);
            entities.addAll(shuttles);

            // The config steps below act only on the entities returned here.
            clipped.addAll(CoreUtils.cloneEntities(entities));

            // Sender ids continue from the highest one among all AACs in the model, not only the
            // source block; with no AACs the first clone gets 1.
            final Optional<BinFlexiShuttleAAC> maxSenderIdSFA = sfaList.stream().max(Comparator.comparing(BinFlexiShuttleAAC::getSenderId));
            int senderIdSfa = 0;

            if (maxSenderIdSFA.isPresent())
            {
                senderIdSfa = maxSenderIdSFA.get().getSenderId();
            }

            // Clones are configured in the order of the clipped list, so currentPort and
            // senderIdSfa are handed out in that order. The type checks are separate ifs rather
            // than else-ifs.
            for (final Entity e: clipped)
            {
                if (e instanceof BinFlexiShuttleAAC)
                {
                    configSfa((BinFlexiShuttleAAC)e, ++senderIdSfa);
                }

                if (e instanceof BinFlexiShuttleTransferConveyor)
                {
                    configConveyor((BinFlexiShuttleTransferConveyor)e);
                }

                // The transfer-rack test sits inside the rack branch so transfer racks get
                // configTp instead of configRack.
                if (e instanceof BinFlexiShuttleRack)
                {
                    if (e instanceof BinFlexiShuttleTransferRack)
                    {
                        configTp((BinFlexiShuttleTransferRack)e);
                    }
                    else
                    {
                        configRack((BinFlexiShuttleRack)e);
                    }
                }

                if (e instanceof BinFlexiShuttleLift)
                {
                    configLift((BinFlexiShuttleLift)e);
                }

                if (e instanceof BinFlexiShuttle)
                {
                    configShuttle((BinFlexiShuttle)e);
                }

                if (e instanceof SdxpBinConveyor)
                {
                    configSdxpConveyor((SdxpBinConveyor)e);
                }

                // After its setters run, each clone is notified of changed attributes and
                // properties and then reset.
                e.onAttributesChanged();
                e.onPropertiesChanged();
                e.onReset();
            }

            // The clones enter the model through a PasteAction with an empty map, then become the
            // editor selection, and the model is marked as changed.
            editor.addAction(new PasteAction(core, clipped, new HashMap<>()));
            editor.setSelection(clipped);
            editor.makeDirty();
            editor.refresh();
        }

        return false;
    }

    /**
     * Every occurrence of F plus two digits is replaced: 'F03.A' with 'F07' gives 'F07.A'.
     */
    private String replaceDirectionMark(String dirMark, final String newConveyorSystem)
    {
        return dirMark.replaceAll("F\\d\\d", newConveyorSystem);
    }

    /**
     * Returns a new list with each mark rewritten, leaving the given list as it was.
     */
    private ArrayList<String> replaceElementsInDirectionMarkList(final List<String> direktionMarkList, final String newConveyorSystem)
    {
        final ArrayList<String> resultList = new ArrayList<>();
        for (final String dirMark: direktionMarkList)
        {
            resultList.add(replaceDirectionMark(dirMark, newConveyorSystem));
        }
        return resultList;
    }

    private void configSdxpConveyor(final SdxpBinConveyor e)
    {
        if (conveyorSystemsStorage.contains(e.getConveyorSystem()))
        {
            e.setLayer(layerStorage);
        }

        // A system present in both sets ends on the retrieval layer, because this check runs
        // second.
        if (conveyorSystemsRetrieval.contains(e.getConveyorSystem()))
        {
            e.setLayer(layerRetrieval);
        }

        final Pattern pattern = Pattern.compile("(F)(\\d\\d)"); // Erfasst CS-Nr als zwei Ziffern (00-99)
        final Matcher matcher = pattern.matcher(e.getConveyorSystem());

        // matches needs the whole system name to be F plus two digits; any other name is left as
        // it is and only logged.
        if (matcher.matches())
        {
            // The offset is the total count of attached systems: F03 with two storage systems and
            // one retrieval system becomes F06. Results above 99 format with three digits.
            final int no = Integer.parseInt(matcher.group(2)) + conveyorSystemsRetrieval.size() + conveyorSystemsStorage.size();
            final String newConveyorSystem = String.format("F%02d", no);
            e.setConveyorSystem(newConveyorSystem);
            // Example: id F03xyz becomes F06xyz.
            final StringBuilder newId = new StringBuilder(e.getId());
            // ersetze die ersten drei Zeichen
            newId.replace(0, 3, newConveyorSystem);
            e.setId(newId.toString());

            // Every direction mark in the reporting-point parameters is rewritten to the new
            // system name.
            final CsReportingPointParam rpParam = e.getRpParam();
            for (final CsObstructedDirectionCheck obstrDir: rpParam.getCheckObstructedDirs())
            {
                obstrDir.setDirectionMark(replaceDirectionMark(obstrDir.getDirectionMark(), newConveyorSystem));
            }

            for (final CsOverflowDirection overflowDir: rpParam.getOverflowDirections())
            {
                overflowDir.setDirectionMark(replaceDirectionMark(overflowDir.getDirectionMark(), newConveyorSystem));
            }

            // Each mark is swapped in the returned list itself; Collections.replaceAll changes
            // elements without changing the list's size.
            for (final String dirMark: rpParam.getMfsDefaultDirectionMarks())
            {
                final String newMark = replaceDirectionMark(dirMark, newConveyorSystem);
                Collections.replaceAll(rpParam.getMfsDefaultDirectionMarks(), dirMark, newMark);
            }

            for (final String dirMark: rpParam.getUnknownDirectionMarks())
            {
                final String newMark = replaceDirectionMark(dirMark, newConveyorSystem);
                Collections.replaceAll(rpParam.getUnknownDirectionMarks(), dirMark, newMark);
            }

            // The noread and error lists are replaced by new lists, while the unknown-LU list is
            // updated in place.
            rpParam.setMfsDirectionsForNoreadLu(replaceElementsInDirectionMarkList(rpParam.getMfsDirectionsForNoreadLu(), newConveyorSystem));
            rpParam.setMfsDirectionsForErrorLu(replaceElementsInDirectionMarkList(rpParam.getMfsDirectionsForErrorLu(), newConveyorSystem));
            rpParam.getMfsDirectionsForUnknownLu().replaceAll(dirMark -> replaceDirectionMark(dirMark, newConveyorSystem));
        }
        else
        {
            core.logWarn(this, "No matching Conveyor Syswtem for:" + e);
        }
    }

    private void configTp(final BinFlexiShuttleTransferRack e)
    {
        final StringBuilder idString = new StringBuilder(e.getId());

        // In the same block, the three characters from index 3 are read as an aisle number and
        // raised by maxAisleNo. Otherwise the character at index 3 becomes the new block digit,
        // which Character.forDigit yields only for 0 to 9.
        if (blockNew == oldblock)
        {
            e.setId(replaceWithIncrementedAisleNo(e.getId(), 3));
        }
        else
        {
            idString.setCharAt(3, Character.forDigit(blockNew, 10));
            e.setId(idString.toString());
        }

        // Each coordinate's aisle follows the same block-or-shift rule as the id.
        e.getCoordinates().forEach(dt ->
            dt.setAisle(changeBlockOrIncrementAisleNr(dt.getAisle())));

        e.setLayer(layer);
    }

    private void configShuttle(final BinFlexiShuttle e)
    {

        final StringBuilder idString = new StringBuilder(e.getId());

        if (blockNew == oldblock)
        {
            e.setId(replaceWithIncrementedAisleNo(e.getId(), 3));
        }
        else
        {
            idString.setCharAt(3, Character.forDigit(blockNew, 10));
            e.setId(idString.toString());
        }

        e.setRackingAisle(changeBlockOrIncrementAisleNr(e.getRackingAisle()));

        e.setLayer(layer);

        // Shuttles take the next two ports from the shared counter, as AACs and lifts do.
        e.setSenderPort(++currentPort);
        e.setReceiverPort(++currentPort);

        // Both the number and the shuttle number are renumbered with the same rule as the racking
        // aisle.
        e.setNumber(changeBlockOrIncrementAisleNr(e.getNumber()));

        e.setShuttleNumber(changeBlockOrIncrementAisleNr(e.getShuttleNumber()));

        // Only the last digit of the sender id changes.
        e.setSenderId(changeBlockInSenderIdShuttle(e.getSenderId()));
    }

    private void configLift(final BinFlexiShuttleLift e)
    {
        final StringBuilder idString = new StringBuilder(e.getId());

        if (blockNew == oldblock)
        {
            e.setId(replaceWithIncrementedAisleNo(e.getId(), 3));
        }
        else
        {
            idString.setCharAt(3, Character.forDigit(blockNew, 10));
            e.setId(idString.toString());
        }

        e.setRackingAisle(changeBlockOrIncrementAisleNr(e.getRackingAisle()));

        e.setLayer(layer);

        e.setSenderPort(++currentPort);
        e.setReceiverPort(++currentPort);
    }

    private void configRack(final BinFlexiShuttleRack e)
    {
        final StringBuilder idString = new StringBuilder(e.getId());

        if (blockNew == oldblock)
        {
            e.setId(replaceWithIncrementedAisleNo(e.getId(), 3));
        }
        else
        {
            idString.setCharAt(3, Character.forDigit(blockNew, 10));
            e.setId(idString.toString());
        }

        e.getCoordinates().forEach(dt ->
            dt.setAisle(changeBlockOrIncrementAisleNr(dt.getAisle())));

        e.setLayer(layer);
    }

    private void configConveyor(final BinFlexiShuttleTransferConveyor e)
    {
        final StringBuilder idString = new StringBuilder(e.getId());

        if (blockNew == oldblock)
        {
            // Transfer conveyor ids carry the aisle or block digit at index 6 rather than 3.
            e.setId(replaceWithIncrementedAisleNo(e.getId(), 6));
        }
        else
        {
            idString.setCharAt(6, Character.forDigit(blockNew, 10));
            e.setId(idString.toString());
        }

        // The TPR/TPS test reads idString, which still holds the source id in the same-block case
        // because only the other branch edits it.
        if (idString.toString().contains("TPR"))
        {
            e.setLayer(layerRetrieval);
        }

        if (idString.toString().contains("TPS"))
        {
            e.setLayer(layerStorage);
        }
    }

    private void configSfa(final BinFlexiShuttleAAC e, final int senderId)
    {
        final StringBuilder idString = new StringBuilder(e.getId());

        if (blockNew == oldblock)
        {
            e.setId(replaceWithIncrementedAisleNo(e.getId(), 3));
        }
        else
        {
            idString.setCharAt(3, Character.forDigit(blockNew, 10));
            e.setId(idString.toString());
        }

        e.getDriveTracks().forEach(dt ->
            dt.setRackingAisle(changeBlockOrIncrementAisleNr(dt.getRackingAisle())));

        // AACs take layerSfa rather than the aisle layer shared by racks, lifts and shuttles.
        e.setLayer(layerSfa);
        e.setSenderPort(++currentPort);
        e.setReceiverPort(++currentPort);

        // senderId comes from the caller's running counter, which starts above the model's highest
        // AAC sender id.
        e.setSenderId(senderId);
    }

    /**
     * Reads the three characters from start as an integer and adds maxAisleNo: '105' at start 0
     * with maxAisleNo 8 gives '113'. A longer sum lengthens the string (995 + 8 gives 1003), and
     * non-digits throw NumberFormatException.
     */
    String replaceWithIncrementedAisleNo(final String src, final int start)
    {
        final int end = start + 3;
        final StringBuilder newString = new StringBuilder(src);
        final int newAisle = Integer.parseInt(newString.substring(start, end).toString()) + maxAisleNo;
        newString.replace(start, end, Integer.toString(newAisle));
        return newString.toString();
    }

    /**
     * Same block: the first three digits are shifted, so 105 becomes 113 with maxAisleNo 8.
     * Otherwise the leading digit is replaced by blockNew's first digit: 105 becomes 305 with
     * blockNew 3, and stays 105 with blockNew 12.
     */
    private int changeBlockOrIncrementAisleNr(final int nr)
    {
        if (blockNew == oldblock)
        {
            return Integer.parseInt(replaceWithIncrementedAisleNo(Integer.toString(nr), 0));
        }

        final StringBuilder newString = new StringBuilder(Integer.toString(nr));
        newString.setCharAt(0, Integer.toString(blockNew).charAt(0));
        return Integer.parseInt(newString.toString());
    }

    /**
     * Replaces the last digit with blockNew's first digit: 4071 with blockNew 2 gives 4072.
     */
    private int changeBlockInSenderIdShuttle(final int nr)
    {
        final StringBuilder newString = new StringBuilder(Integer.toString(nr));
        newString.setCharAt(newString.length() - 1, Integer.toString(blockNew).charAt(0));
        return Integer.parseInt(newString.toString());
    }

    @Override
    public boolean enableInEditor()
    {
        return true;
    }

    /**
     * Offered only in the editor, never during animation.
     */
    @Override
    public boolean enableInAnimation()
    {
        return false;
    }
}
