/*
 * Builds a six-tab Swing runtime dialog that lets a user drive a VMax simulation entity by hand:
 * inject request telegrams, send input and stock-info messages, force output statuses, toggle
 * readiness, and view stored article data. onCreate builds every tab and creates the shared
 * widgets, including the one-element combo-box lists; onPrepare then fills those boxes and the
 * article table from the current entity. Because the prepare steps iterate lists that only the
 * panel builders create, onCreate has to run before onPrepare. Button listeners read the widgets
 * at click time and cast the inherited entity field to VMax on each click.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.VMax;
import com.dalmelix.simulation.entities.VMaxArticleData;
import com.dalmelix.simulation.entities.VMaxError;
import com.dalmelix.simulation.entities.VMaxPrologue;
import com.dalmelix.simulation.telegrams.vmax.VMaxTelegram;
import com.dalmelix.simulation.telegrams.vmax.content.AvailabilityEnumeration;
import com.dalmelix.simulation.telegrams.vmax.content.HelloType;
import com.dalmelix.simulation.telegrams.vmax.content.InputRequestArticleType;
import com.dalmelix.simulation.telegrams.vmax.content.InputRequestPackType;
import com.dalmelix.simulation.telegrams.vmax.content.InputRequestType;
import com.dalmelix.simulation.telegrams.vmax.content.InputResponseArticleType;
import com.dalmelix.simulation.telegrams.vmax.content.InputResponseHandlingEnumeration;
import com.dalmelix.simulation.telegrams.vmax.content.InputResponseHandlingType;
import com.dalmelix.simulation.telegrams.vmax.content.InputResponsePackType;
import com.dalmelix.simulation.telegrams.vmax.content.InputResponseType;
import com.dalmelix.simulation.telegrams.vmax.content.OutputMessageStatusEnumeration;
import com.dalmelix.simulation.telegrams.vmax.content.OutputRequestCriteriaType;
import com.dalmelix.simulation.telegrams.vmax.content.OutputRequestDetailsType;
import com.dalmelix.simulation.telegrams.vmax.content.OutputRequestType;
import com.dalmelix.simulation.telegrams.vmax.content.OutputResponseStateEnumeration;
import com.dalmelix.simulation.telegrams.vmax.content.PriorityEnumeration;
import com.dalmelix.simulation.telegrams.vmax.content.SenderTypeEnumeration;
import com.dalmelix.simulation.telegrams.vmax.content.ShapeEnumeration;
import com.dalmelix.simulation.telegrams.vmax.content.StatusRequestType;
import com.dalmelix.simulation.telegrams.vmax.content.StockInfoMessageArticleType;
import com.dalmelix.simulation.telegrams.vmax.content.StockInfoMessagePackType;
import com.dalmelix.simulation.telegrams.vmax.content.StockInfoMessageType;
import com.dalmelix.simulation.telegrams.vmax.content.StockInfoRequestCriteriaType;
import com.dalmelix.simulation.telegrams.vmax.content.StockInfoRequestType;
import com.dalmelix.simulation.telegrams.vmax.content.SubscriberType;
import com.dalmelix.simulation.telegrams.vmax.content.WWKS;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public
class			VMaxRuntimeDialog
extends            EntityRuntimeDialog
{

	/**
	 * Two stock location names offered in both location boxes; LAGERPLATZ_1 is also the fallback
	 * when no location is selected for an input request.
	 */
	private static final String LAGERPLATZ_2 = "Lagerplatz_2";
	private static final String LAGERPLATZ_1 = "Lagerplatz_1";
	private static final long serialVersionUID = 1L;
	protected JTextField     outputDestination;
	protected JTextField     scannedBarcode;
	protected JTextField     packId;
	/**
	 * Each of these combo-box lists is created by a panel builder with exactly one box, which is
	 * why the listeners always read element 0; the lists stay null until that builder has run.
	 */
	protected List<JComboBox<String>>    prologueBox;
    protected List<JComboBox<String>> responseStatus;
    protected List<JComboBox<String>> messageStatus;
	/**
	 * Twelve-column table on the Articles tab; its column order must match the argument order of
	 * addRow in prepareArticles.
	 */
	protected BasicTable       articles;
	protected JTextField     messageId;
	protected JTextField     articleId;
	protected JTextField     articleName;
	protected JTextField     dosageForm;
	protected JTextField     packagingUnit;
	protected JTextField     batchNumber;
	protected JTextField     deliveryNumber;
	protected JTextField     expiryDate;
	protected JTextField     externalId;
	/**
	 * Location box on the Test tab, used for the pack of a stored article; it is distinct from
	 * finalStockLocationId on the SendInput tab.
	 */
	protected List<JComboBox<String>>    stockLocationId;
	protected JTextField     subItemQuantity;
    protected List<JComboBox<String>>    handling;
	protected JTextField     handlingText;
	protected JCheckBox      isNewDelivery;
	protected JTextField manualInputExpiryDate;
	protected JTextField manualInputBatchNumber;
	protected JTextField articleCriteria;
	protected JTextField stolocCriteria;
    /**
     * Location box on the SendInput tab; it is read by the barcode send, the final-location
     * propagation and the StockInfo send, so all three share one selection.
     */
    protected List<JComboBox<String>> finalStockLocationId;

    public			VMaxRuntimeDialog(JFrame _frame)
	{
		super(_frame);
		// Fixed width and height in pixels for the whole dialog.
		setSize(560, 780);
	}



	/**
	 * Fills the entity-dependent widgets before handing on to the superclass. Every prepare step
	 * adds entries to boxes that must already exist, so onCreate must have built the panels first.
	 */
	@Override
	public
	void			onPrepare(Entity _entity)
	{
		/** cast the current handled entity */
        VMax vMax = (VMax)_entity;
        preparePrologueBox(vMax);
        prepareArticles(vMax);
        prepareResponseStatus(vMax);
        prepareMessageStatus(vMax);
        prepareHandlingStatus(vMax);
        prepareLocationId(vMax);
        prepareFinalLocationId(vMax);
		super.onPrepare(_entity);
	}

	/**
	 * Adds the two location names to each box in stockLocationId; with one box in the list, this
	 * yields exactly two entries.
	 */
	private
	void prepareLocationId(VMax vMax)
	{
		JComboBox<String> jComboBox = new JComboBox<String>();
		DialogUtils.enableAutoCompletion(jComboBox);
		for(JComboBox<String> _locationEntry:stockLocationId)
		{
			_locationEntry.addItem(LAGERPLATZ_1);
			_locationEntry.addItem(LAGERPLATZ_2);
		}
	}

    /**
     * Same two location names as prepareLocationId, but for the SendInput tab's box, whose
     * selection also feeds the StockInfo pack.
     */
    private
    void prepareFinalLocationId(VMax vMax)
    {
        JComboBox<String> jComboBox = new JComboBox<String>();
        DialogUtils.enableAutoCompletion(jComboBox);
        for(JComboBox<String> _locationEntry:finalStockLocationId)
        {
            _locationEntry.addItem(LAGERPLATZ_1);
            _locationEntry.addItem(LAGERPLATZ_2);
        }
    }

	/**
	 * Offers the seven handling values as text; the store-article button later turns the selected
	 * text back into a constant with valueOf. That only works while each entry equals a constant
	 * name.
	 */
	private
	void prepareHandlingStatus(VMax vMax)
	{
		JComboBox<String> jComboBox = new JComboBox<String>();
		DialogUtils.enableAutoCompletion(jComboBox);
		for(JComboBox<String> _handlingEntry:handling)
		{
			_handlingEntry.addItem(InputResponseHandlingEnumeration.ALLOWED.toString());
			_handlingEntry.addItem(InputResponseHandlingEnumeration.REJECTED.toString());
			_handlingEntry.addItem(InputResponseHandlingEnumeration.REJECTED_INVALID_STOCK_LOCATION.toString());
			_handlingEntry.addItem(InputResponseHandlingEnumeration.REJECTED_NO_BATCH_NUMBER.toString());
			_handlingEntry.addItem(InputResponseHandlingEnumeration.REJECTED_NO_EXPIRY_DATE.toString());
			_handlingEntry.addItem(InputResponseHandlingEnumeration.REJECTED_NO_PICKING_INDICATOR.toString());
			_handlingEntry.addItem(InputResponseHandlingEnumeration.REJECTED_NO_STOCK_LOCATION.toString());
		}

	}

	/**
	 * Only QUEUED and REJECTED are offered, so the Add Response Status button can set no other
	 * response state.
	 */
	private
	void prepareResponseStatus(VMax vMax)
	{
		JComboBox<String> jComboBox = new JComboBox<String>();
		DialogUtils.enableAutoCompletion(jComboBox);
		for(JComboBox<String> _responseEntry:responseStatus)
		{
			_responseEntry.addItem(OutputResponseStateEnumeration.QUEUED.toString());
			_responseEntry.addItem(OutputResponseStateEnumeration.REJECTED.toString());
		}
	}

	/**
	 * Offers COMPLETED, ABORTED and INCOMPLETE; the chosen text goes back through valueOf when the
	 * status is added.
	 */
	private
	void prepareMessageStatus(VMax vmax)
	{
		JComboBox<String> jComboBox = new JComboBox<String>();
		DialogUtils.enableAutoCompletion(jComboBox);
		for(JComboBox<String> _messageEntry:messageStatus)
        {
            _messageEntry.addItem(OutputMessageStatusEnumeration.COMPLETED.toString());
            _messageEntry.addItem(OutputMessageStatusEnumeration.ABORTED.toString());
            _messageEntry.addItem(OutputMessageStatusEnumeration.INCOMPLETE.toString());
		}
	}

	/**
	 * Puts a blank entry first and then one entry per prologue id. The blank entry lets the
	 * barcode send skip setting a source, and the numeric ids are parsed back with Long.parseLong
	 * there.
	 */
	private
	void preparePrologueBox(VMax vMax)
	{
		Map<String, VMaxPrologue> prologues = vMax.getPrologues();
        JComboBox<String> jComboBox = new JComboBox<String>();
        DialogUtils.enableAutoCompletion(jComboBox);
		for(JComboBox<String> _prologueEntry:prologueBox)
		{
			_prologueEntry.addItem("");
			for(VMaxPrologue prologue : prologues.values())
			{
				_prologueEntry.addItem(String.valueOf(prologue.getPrologueId()));
			}
		}

	}
	
	/**
	 * Rebuilds the table from the entity's nested article map, one row per VMaxArticleData across
	 * all inner maps. Clearing the rows first keeps repeated calls, such as the refresh queued
	 * after storing an article, from duplicating rows.
	 */
	private
	void prepareArticles(VMax vMax)
	{
		articles.setRowCount(0);
		Map<String, Map<String, VMaxArticleData>> vmaxArticleData = vMax.getVmaxArticleData();
		Collection<Map<String, VMaxArticleData>> values = vmaxArticleData.values();
		Iterator<Map<String, VMaxArticleData>> it = values.iterator();
		
		while (it.hasNext())
		{
			Map<String, VMaxArticleData> articleMap = it.next();
			for (VMaxArticleData articleData : articleMap.values())
			{
				articles.addRow(articleData.getArticleId(),
						       articleData.getArticleName(),
						       articleData.getQuantity(),
						       articleData.getDosageForm(),
						       articleData.getPackagingUnit(),
						       articleData.getBatchNumber(),
						       articleData.getDeliveryNumber(),
						       articleData.getExpiryDate(),
						       articleData.getExternalId(),
						       articleData.getStockLocationId(),
						       articleData.getSubItemQuantity(),
						       articleData.getText());
			}
		}
		
	}


	/**
	 * Creates the tabs in display order; each builder also creates the fields and box lists that
	 * onPrepare and the listeners depend on.
	 */
	@Override
	public
	void			onCreate()
	{
		/** tab Test */
		JPanel _tabTest = DialogUtils.createTabPanel("Test", tabbedPane);
		_tabTest.setLayout(new FlowLayout(FlowLayout.LEFT));
		_tabTest.add(testPickPanel());

		JPanel _inputTab = DialogUtils.createTabPanel("SendInput", tabbedPane);
		_inputTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		_inputTab.add(createInputPanel());

		JPanel _articlesTab = DialogUtils.createTabPanel("Articles", tabbedPane);
		_articlesTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		_articlesTab.add(createArticlesPanel());

		JPanel _outputTab = DialogUtils.createTabPanel("OutputErrors", tabbedPane);
		_outputTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		_outputTab.add(createOutputPanel());

		JPanel _statusTab = DialogUtils.createTabPanel("StatusErrors", tabbedPane);
		_statusTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		_statusTab.add(createStatusPanel());

		JPanel _stockInfoTab = DialogUtils.createTabPanel("StockInfo", tabbedPane);
		_stockInfoTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		_stockInfoTab.add(createStockInfoPanel());
	}

	/**
	 * Builds the StockInfo tab: one pack ID field and a button that sends a single-article,
	 * single-pack stock info message.
	 */
	private
	JPanel createStockInfoPanel()
	{
		/** pane */
		JPanel _panel = new JPanel();
		_panel.setLayout(new GridLayout(10, 1, 5, 5));

		// generate stockinfo message
		packId = new JTextField("-- type pack ID --");

        // Takes the message id and the article id from the Barcode for Input field on the
        // SendInput tab, not from this tab. The pack id must be a decimal long: the default hint
        // text fails to parse, so the error is logged and nothing is sent.
        JButton sendStockInfoButton = DialogUtils.createButton("SEND StockInfo", new ActionListener()
		{
			@Override
            public
			void 		actionPerformed(ActionEvent _actionEvent)
			{
				VMax vMax = (VMax) entity;
				StockInfoMessageType stockInfoMessage = new StockInfoMessageType();
				// Fixed source number for this hand-made message.
				stockInfoMessage.setSource(999L);
                String _packCode = packId.getText();
				String _scanCode = scannedBarcode.getText();
                if (!_packCode.equals(""))
				{
					stockInfoMessage.setId(vMax.getIdToSend(_scanCode));

					StockInfoMessageArticleType _articleType = new StockInfoMessageArticleType();
					_articleType.setId(_scanCode);
					// Only the pack id, the scan code and the selected stock location come from
					// the dialog; the remaining article and pack fields are fixed filler values.
					_articleType.setDosageForm("");
					_articleType.setMaxSubItemQuantity(0L);
					_articleType.setName("Some name...");
					_articleType.setPackagingUnit("UNIT");

					StockInfoMessagePackType _mockPack = new StockInfoMessagePackType();
                    // An empty field skips the send. Text that does not parse as a decimal long is
                    // logged and also skips the send.
                    try
                    {
                        _mockPack.setId(BigInteger.valueOf(Long.valueOf(_packCode)));
                    }
                    catch (NumberFormatException e1)
                    {
                        entity.getCore().logError(vMax.getCore(), "unable to send stock info message, pack id invalid");
                        return;
                    }
					_mockPack.setScanCode(_scanCode);
					_mockPack.setDeliveryNumber("");
					_mockPack.setBatchNumber("");
					_mockPack.setExternalId("");
					Calendar cal = Calendar.getInstance();
					// Expiry is set 40 months ahead and then moved to the last day of that month;
					// for example, any day in January gives the last day of May three years and
					// four months later.
					cal.add(Calendar.MONTH, 40);
					cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
					// Both dates are written as year-month-day text; the stock-in date is today.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					_mockPack.setExpiryDate(sdf.format(cal.getTime()));
					_mockPack.setStockInDate(sdf.format(new Date()));
					_mockPack.setSubItemQuantity(0L);
					_mockPack.setDepth(160L);
					_mockPack.setWidth(116L);
					_mockPack.setHeight(19L);
					_mockPack.setShape(ShapeEnumeration.CUBOID);
					_mockPack.setState(AvailabilityEnumeration.AVAILABLE);
					_mockPack.setIsInFridge(Boolean.FALSE);
                    // Uses the SendInput tab's location box, so the StockInfo pack carries
                    // whatever location is currently chosen there.
                    _mockPack.setStockLocationId((String) finalStockLocationId.get(0).getSelectedItem());
					_mockPack.setMachineLocation("999");

					_articleType.getPacks().add(_mockPack);

					stockInfoMessage.getArticles().add(_articleType);

					vMax.sendStockInfoMessage(stockInfoMessage);
				}
			}
		});

		_panel.add(packId);
		_panel.add(sendStockInfoButton);

		return _panel;
	}

	/**
	 * Builds the OutputErrors tab with response and message status boxes; the button stores the
	 * chosen pair on the entity as a VMaxError.
	 */
	private
	JPanel createOutputPanel()
	{
		/** pane */
		JPanel _panel = new JPanel();
		_panel.setLayout(new GridLayout(10, 1, 5, 5));

        // Each list gets its single box here; prepareResponseStatus and prepareMessageStatus fill
        // them later in onPrepare.
        responseStatus = new ArrayList<JComboBox<String>>();
        JComboBox<String> jComboBox = new JComboBox<String>();
        DialogUtils.enableAutoCompletion(jComboBox);
        _panel.add(DialogUtils.createLabelledComponent("OutputResponseStatus: ", jComboBox, 150, 200));
        responseStatus.add(jComboBox);

        messageStatus = new ArrayList<JComboBox<String>>();
        JComboBox<String> jComboBox2 = new JComboBox<String>();
        DialogUtils.enableAutoCompletion(jComboBox2);
        _panel.add(DialogUtils.createLabelledComponent("OutputMessageStatus: ", jComboBox2, 150, 200));
        messageStatus.add(jComboBox2);

		// Both selections go through valueOf, so each must match a constant name. A new VMaxError
		// replaces the entity's previous one on each click.
		JButton forceStatusButton = DialogUtils.createButton("Add Response Status", new ActionListener()
		{
			@Override
            public
			void 		actionPerformed(ActionEvent _actionEvent)
			{
				VMax vMax = (VMax) entity;
				String selectedResponseStatus = (String) responseStatus.get(0).getSelectedItem();
				String selectedMessageStatus = (String) messageStatus.get(0).getSelectedItem();

				VMaxError vmaxError = new VMaxError();
                vmaxError.setOutputResponseStatus(OutputResponseStateEnumeration.valueOf(selectedResponseStatus));
                vmaxError.setOutputMessageStatus(OutputMessageStatusEnumeration.valueOf(selectedMessageStatus));

                vMax.setVmaxError(vmaxError);
			}
		});

		_panel.add(forceStatusButton);

		return _panel;
	}

	/**
	 * Builds the StatusErrors tab with three buttons, each flipping one readiness flag on the
	 * entity.
	 */
	private
	JPanel createStatusPanel()
	{
		/** pane */
		JPanel _panel = new JPanel();
		_panel.setLayout(new GridLayout(10, 1, 5, 5));

		// Flips the state: a ready VMax1 becomes not ready, and any other state becomes ready. The
		// two buttons below follow the same pattern for VMax2 and the box system.
		JButton errorVMax1Button = DialogUtils.createButton("Error VMax1 On/Off", new ActionListener()
		{
			@Override
            public
			void 		actionPerformed(ActionEvent _actionEvent)
			{
				VMax vMax = (VMax) entity;
				if(vMax.isVMax1Ready())
					vMax.setVMax1NotReady();
				else
					vMax.setVMax1Ready();
			}
		});

		JButton errorVMax2Button = DialogUtils.createButton("Error VMax2 On/Off", new ActionListener()
		{
			@Override
            public
			void 		actionPerformed(ActionEvent _actionEvent)
			{
				VMax vMax = (VMax) entity;
				if(vMax.isVMax2Ready())
					vMax.setVMax2NotReady();
				else
					vMax.setVMax2Ready();
			}
		});

		JButton errorBoxSystemButton = DialogUtils.createButton("Error BoxSystem On/Off", new ActionListener()
		{
			@Override
            public
			void 		actionPerformed(ActionEvent _actionEvent)
			{
				VMax vMax = (VMax) entity;
				if(vMax.isVMaxBoxSystemReady())
					vMax.setVMaxBoxSystemNotReady();
				else
					vMax.setVMaxBoxSystemReady();
			}
		});

		_panel.add(errorVMax1Button);
		_panel.add(errorVMax2Button);
		_panel.add(errorBoxSystemButton);

		return _panel;
	}

	/**
	 * Builds the Articles tab: a read-only table inside a scroll pane. Rows are filled only by
	 * prepareArticles.
	 */
	private
	JPanel createArticlesPanel()
	{
		// articles
		articles = new BasicTable(
                new String[] { "ArticleId", "ArticleName", "Quantity",
						"DosageForm", "PackagingUnit", "BatchNumber",
						"DeliveryNumber", "ExpiryDate",
						"ExternalId", "StockLocationId", "SubItemQuantity", "Text" });
		// With auto-resize off, the columns keep their widths and the scroll pane can scroll
		// sideways across all twelve.
		articles.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		articles.setSize(1000, 1000);

		// is initially not editable
		articles.setEditable(0, false);
		// Indexes 0 to 11 cover all twelve columns, so no cell can be edited.
		articles.setEditable(1, false);
		articles.setEditable(2, false);
		articles.setEditable(3, false);
		articles.setEditable(4, false);
		articles.setEditable(5, false);
		articles.setEditable(6, false);
		articles.setEditable(7, false);
		articles.setEditable(8, false);
		articles.setEditable(9, false);
		articles.setEditable(10, false);
		articles.setEditable(11, false);

		/** pane */
		JPanel _tabArticlesPane = new JPanel();
		_tabArticlesPane.setLayout(new BorderLayout());
		_tabArticlesPane.add(new JScrollPane(articles), BorderLayout.CENTER);

		return _tabArticlesPane;
	}

	/**
	 * Builds the SendInput tab: a barcode field, new-delivery flag, prologue and location boxes,
	 * and buttons that send an input request or push expiry date, batch number or final location
	 * into the entity.
	 */
	private
	Component createInputPanel()
	{
		/** test textfields */
		scannedBarcode = new JTextField();
		// default for isNewDelivery = false
		isNewDelivery = new JCheckBox();

		manualInputExpiryDate = new JTextField();
		manualInputBatchNumber = new JTextField();
		// Sends nothing when the barcode is empty. The source is set only when a non-blank
		// prologue is chosen, and the request id is derived from the scan code by the entity.
		JButton sendBarcode = DialogUtils.createButton("send scanned barcode", new ActionListener()
		{
			@Override
            public
			void 		actionPerformed(ActionEvent _actionEvent)
			{
                VMax vMax = (VMax) entity;
				InputRequestType inputrequest = new InputRequestType();
				String selectedItem = (String) prologueBox.get(0).getSelectedItem();
				if(!selectedItem.equals(""))
				{
					inputrequest.setSource(Long.parseLong(selectedItem));
				}
				String _scanCode = scannedBarcode.getText();

				if (!_scanCode.equals(""))
				{
					inputrequest.setId(vMax.getIdToSend(_scanCode));

					InputRequestArticleType inputArticle = new InputRequestArticleType();
					InputRequestPackType inputRequestPackType = new InputRequestPackType();
					inputRequestPackType.setScanCode(_scanCode);
                    // Falls back to LAGERPLATZ_1 when no location is selected, so the pack always
                    // carries a location.
                    String selected = (String) finalStockLocationId.get(0).getSelectedItem();
                    if(selected != null)
					{
						inputRequestPackType.setStockLocationId(selected);
					}
					else
					{
						inputRequestPackType.setStockLocationId(LAGERPLATZ_1);
					}
					inputArticle.getPacks().add(inputRequestPackType);
					inputrequest.getArticles().add(inputArticle);

					inputrequest.setIsNewDelivery(isNewDelivery.isSelected());

					vMax.sendInputRequest(inputrequest);
				}

			}
		});

		// Passes the typed text through unchanged with no format check; an empty field leaves the
		// entity's expiry date as it was.
		JButton propExpDate = DialogUtils.createButton("propagate Expiry Date", new ActionListener()
		{
			@Override
			public
			void 		actionPerformed(ActionEvent _actionEvent)
			{
                VMax vMax = (VMax) entity;
				String expDate = manualInputExpiryDate.getText();
				if(!expDate.equals(""))
				{
					vMax.setExpiryDate(expDate);
				}

			}
		});

		// An empty field leaves the entity's batch number unchanged.
		JButton propBatchNumber = DialogUtils.createButton("propagate Batch Number", new ActionListener()
		{
			@Override
			public
			void 		actionPerformed(ActionEvent _actionEvent)
			{
                VMax vMax = (VMax) entity;
				String batchNo = manualInputBatchNumber.getText();
				if(!batchNo.equals(""))
				{
					vMax.setBatchNumber(batchNo);
				}
			}
		});

		// Unlike the two buttons above, this one passes the selection even when it is null.
		JButton propFinalStorageLocation = DialogUtils.createButton("propagate final Storage Location", new ActionListener()
		{
			@Override
			public
			void 		actionPerformed(ActionEvent _actionEvent)
			{
                VMax vMax = (VMax) entity;
                String finalStoLoc = (String) finalStockLocationId.get(0).getSelectedItem();
				vMax.setFinalStorageLocation(finalStoLoc);
			}
		});

		/** Layout the controls. */
		JPanel _panel = new JPanel();
		// Ten grid rows match the ten components added below, one per row.
		_panel.setLayout(new GridLayout(10, 1, 5, 5));
		_panel.add(DialogUtils.createLabelledComponent("Barcode for Input: ", scannedBarcode));
		_panel.add(DialogUtils.createLabelledComponent("Is New Delivery: ", isNewDelivery));
		// The prologue and location box lists are created here, after the listeners above, which
		// is fine because the listeners only read them when clicked.
		prologueBox = new ArrayList<JComboBox<String>>();
        JComboBox<String> jComboBox = new JComboBox<String>();
        DialogUtils.enableAutoCompletion(jComboBox);
        _panel.add(DialogUtils.createLabelledComponent("Prologues", jComboBox, 100, 150));
        prologueBox.add(jComboBox);
        finalStockLocationId = new ArrayList<JComboBox<String>>();
        JComboBox<String> jComboBox3 = new JComboBox<String>();
        DialogUtils.enableAutoCompletion(jComboBox3);
        _panel.add(DialogUtils.createLabelledComponent("LocationId: ", jComboBox3, 150, 200));
        finalStockLocationId.add(jComboBox3);
        _panel.add(propFinalStorageLocation);
		_panel.add(sendBarcode);
		_panel.add(DialogUtils.createLabelledComponent("Expiry Date: ", manualInputExpiryDate));
		_panel.add(propExpDate);
		_panel.add(DialogUtils.createLabelledComponent("Batchnumber: ", manualInputBatchNumber));
		_panel.add(propBatchNumber);


		return _panel;
	}

	/**
	 * Builds the Test tab. Most buttons assemble a WWKS payload, wrap it in a VMaxTelegram and
	 * hand it straight to the entity's onTelegram; store article also queues a table refresh.
	 */
	private
	Component testPickPanel()
	{
		/** test textfields */
		outputDestination = new JTextField();
		messageId = new JTextField("VMax");
		articleId = new JTextField("1234");
		articleName = new JTextField("Article");
		dosageForm = new JTextField();
		packagingUnit = new JTextField();
		batchNumber = new JTextField();
		deliveryNumber = new JTextField();
		expiryDate = new JTextField();
		externalId = new JTextField();
		subItemQuantity = new JTextField();
		handlingText = new JTextField();

		articleCriteria = new JTextField("1234");
		// One of the names offered in the location boxes.
		stolocCriteria = new JTextField(LAGERPLATZ_1);


		// An empty or non-numeric slot prints the stack trace and uses destination 0 rather than
		// aborting. The two criteria and the request id are fixed, so only the slot comes from the
		// dialog.
		JButton createPileButton = DialogUtils.createButton("create pile", new ActionListener()
		{
			@Override
            public
			void 		actionPerformed(ActionEvent _actionEvent)
			{
				VMax vMax = (VMax) entity;

				WWKS payLoad = new WWKS();
				OutputRequestDetailsType outputRequestDetails = new OutputRequestDetailsType();
				try
				{
                    outputRequestDetails.setOutputDestination(Long.valueOf(outputDestination.getText()));
				}
				catch (NumberFormatException e1)
				{
					e1.printStackTrace();
					outputRequestDetails.setOutputDestination(0L);
				}
				outputRequestDetails.setPriority(PriorityEnumeration.NORMAL);
				OutputRequestCriteriaType outputRequestCriteria1 = new OutputRequestCriteriaType();
				outputRequestCriteria1.setArticleId("12345");
				outputRequestCriteria1.setQuantity(1L);

				OutputRequestCriteriaType outputRequestCriteria2 = new OutputRequestCriteriaType();
				outputRequestCriteria2.setArticleId("174411");
				outputRequestCriteria2.setQuantity(1L);
				outputRequestCriteria2.setMinimumExpiryDate("2015-11-01");


				OutputRequestType outputRequest = new OutputRequestType();
				outputRequest.setDetails(outputRequestDetails);
				outputRequest.getCriterias().add(outputRequestCriteria1);
				outputRequest.getCriterias().add(outputRequestCriteria2);
				outputRequest.setId("1004");
				payLoad.setOutputRequest(outputRequest);




				VMaxTelegram telegram = new VMaxTelegram();
				telegram.setPayload(payLoad);
				vMax.onTelegram(telegram);
			}
		});

		// Sends a hello whose subscriber id is the entity's own vMax id, with fixed id,
		// manufacturer, type and version text.
		JButton helloButton = DialogUtils.createButton("say hello", new ActionListener()
		{
			@Override
            public
			void 		actionPerformed(ActionEvent _actionEvent)
			{
				VMax vMax = (VMax) entity;

				WWKS payLoad = new WWKS();
				HelloType hello = new HelloType();
				hello.setId("100");

				SubscriberType subscriberType = new SubscriberType();
				subscriberType.setId(vMax.getvMaxId());
				subscriberType.setManufacturer("CareFusion Corporation");
				subscriberType.setType(SenderTypeEnumeration.ROBOT);
				subscriberType.setVersionInfo("2.0.1");
				hello.setSubscriber(subscriberType);

				payLoad.setHelloRequest(hello);

				VMaxTelegram telegram = new VMaxTelegram();
				telegram.setPayload(payLoad);
				vMax.onTelegram(telegram);
			}
		});

		// Status request with fixed id, source 100 and destination 999, asking for details.
		JButton statusButton = DialogUtils.createButton("status", new ActionListener()
		{
			@Override
            public
			void 		actionPerformed(ActionEvent _actionEvent)
			{
				VMax vMax = (VMax) entity;

				WWKS payLoad = new WWKS();
				StatusRequestType statusRequest = new StatusRequestType();
				statusRequest.setId("123456");
				statusRequest.setSource(100L);
				statusRequest.setDestination(999L);
				statusRequest.setIncludeDetails(true);

				payLoad.setStatusRequest(statusRequest);

				VMaxTelegram telegram = new VMaxTelegram();
				telegram.setPayload(payLoad);
				vMax.onTelegram(telegram);
			}
		});

		// Builds an input response for one article with one pack at index 0, taking all values
		// from the Test tab fields. The only NumberFormatException source is the SubItem Quantity
		// parse: "12" gives 12, empty gives 0, and "abc" logs an error and sends nothing.
		JButton storeButton = DialogUtils.createButton("store article", new ActionListener()
		{
			@Override
            public synchronized
			void 		actionPerformed(ActionEvent _actionEvent)
			{
				final VMax vMax = (VMax) entity;

				WWKS payLoad = new WWKS();
				InputResponseType inputResponse = new InputResponseType();
				inputResponse.setDestination(vMax.getvMaxId());
				inputResponse.setSource(100L);
				inputResponse.setId(messageId.getText());

				try
				{
					InputResponseArticleType inputResponseArticleType = new InputResponseArticleType();
					inputResponseArticleType.setId(articleId.getText());
					inputResponseArticleType.setName(articleName.getText());
					inputResponseArticleType.setDosageForm(dosageForm.getText());
					inputResponseArticleType.setPackagingUnit(packagingUnit.getText());

					InputResponsePackType inputResponsePackType = new InputResponsePackType();
					inputResponsePackType.setIndex(0L);
					inputResponsePackType.setBatchNumber(batchNumber.getText());
					inputResponsePackType.setDeliveryNumber(deliveryNumber.getText());

					// An empty expiry field leaves the pack's expiry date unset instead of setting
					// it to empty text.
					if(!expiryDate.getText().equals(""))
					{
						inputResponsePackType.setExpiryDate(expiryDate.getText());
					}

					inputResponsePackType.setExternalId(externalId.getText());
					inputResponsePackType.setStockLocationId((String) stockLocationId.get(0).getSelectedItem());

					String text = subItemQuantity.getText();

					if(!text.equals(""))
					{
                        inputResponsePackType.setSubItemQuantity(Long.valueOf(text));
					}
					else
					{
						inputResponsePackType.setSubItemQuantity(0L);
					}

					InputResponseHandlingType inputResponseHandlingType = new InputResponseHandlingType();
					// The handling text goes through valueOf, so it must match a constant name.
					String handlingAsString = (String) handling.get(0).getSelectedItem();
					inputResponseHandlingType.setInput(InputResponseHandlingEnumeration.valueOf(handlingAsString));
					inputResponseHandlingType.setText(handlingText.getText());


					inputResponsePackType.setHandling(inputResponseHandlingType);

					inputResponseArticleType.getPacks().add(inputResponsePackType);

					inputResponse.getArticles().add(inputResponseArticleType);

					payLoad.setInputResponse(inputResponse);

					VMaxTelegram telegram = new VMaxTelegram();
					telegram.setPayload(payLoad);
					vMax.onTelegram(telegram);

					// After the telegram has gone to the entity, a rebuild of the Articles table
					// is handed to the core as an external event rather than run here in the
					// listener.
					entity.getCore().addExternalEvent(new Runnable()
					{
						@Override
                        public void run()
						{
							prepareArticles(vMax);
						}
					});

				}
				catch (NumberFormatException e1)
				{
					entity.getCore().logError(vMax.getCore(), "unable to create article order, input data invalid");
				}
			}
		});

		// Sends a stock info request only when both the article id and the location criteria are
		// non-empty; the id, source 100 and the entity's id as destination are fixed.
		JButton infoButton = DialogUtils.createButton("get article info", new ActionListener()
		{
			@Override
            public
			void 		actionPerformed(ActionEvent _actionEvent)
			{
				VMax vMax = (VMax) entity;
				if (!articleCriteria.getText().equals("") && !stolocCriteria.getText().equals("")) {
					WWKS payLoad = new WWKS();
					StockInfoRequestType stockInfoRequestType = new StockInfoRequestType();
					stockInfoRequestType.setId("123456");
					stockInfoRequestType.setSource(100L);
					stockInfoRequestType.setDestination(vMax.getvMaxId());

					payLoad.setStockInfoRequest(stockInfoRequestType);

					StockInfoRequestCriteriaType stockInfoCriteriaType = new StockInfoRequestCriteriaType();
					stockInfoCriteriaType.setArticleId(articleCriteria.getText());
					stockInfoCriteriaType.setStockLocationId(stolocCriteria.getText());

					stockInfoRequestType.getCriterias().add(stockInfoCriteriaType);

					VMaxTelegram telegram = new VMaxTelegram();
					telegram.setPayload(payLoad);
					vMax.onTelegram(telegram);
				}
			}
		});

		/** Layout the controls. */
		JPanel _panel = new JPanel();
		// Twenty-two rows leave room for the twenty-one controls added below.
		_panel.setLayout(new GridLayout(22, 1, 5, 5));
		_panel.add(helloButton);
		_panel.add(DialogUtils.createLabelledComponent("Slot: ", outputDestination));
		_panel.add(createPileButton);
		_panel.add(statusButton);
		_panel.add(DialogUtils.createLabelledComponent("Id:", messageId));
		_panel.add(DialogUtils.createLabelledComponent("ArticleId:", articleId));
		_panel.add(DialogUtils.createLabelledComponent("ArticleName:", articleName));
		_panel.add(DialogUtils.createLabelledComponent("DosageForm:", dosageForm));
		_panel.add(DialogUtils.createLabelledComponent("Packaging Unit:", packagingUnit));
		_panel.add(DialogUtils.createLabelledComponent("Batch Number:", batchNumber));
		_panel.add(DialogUtils.createLabelledComponent("Delivery Number:", deliveryNumber));
		_panel.add(DialogUtils.createLabelledComponent("Expiry Date:", expiryDate));
		_panel.add(DialogUtils.createLabelledComponent("External Id:", externalId));
		_panel.add(DialogUtils.createLabelledComponent("SubItem Quantity:", subItemQuantity));
		// The stock location and handling lists get their single boxes here; onPrepare fills them
		// later.
		stockLocationId = new ArrayList<JComboBox<String>>();
        JComboBox<String> jComboBox2 = new JComboBox<String>();
        DialogUtils.enableAutoCompletion(jComboBox2);
        _panel.add(DialogUtils.createLabelledComponent("LocationId: ", jComboBox2, 150, 200));
        stockLocationId.add(jComboBox2);
        handling = new ArrayList<JComboBox<String>>();
		JComboBox<String> jComboBox = new JComboBox<String>();
		DialogUtils.enableAutoCompletion(jComboBox);
		_panel.add(DialogUtils.createLabelledComponent("Handling: ", jComboBox, 150, 200));
        handling.add(jComboBox);
		_panel.add(DialogUtils.createLabelledComponent("Text:", handlingText));
		_panel.add(storeButton);

		_panel.add(DialogUtils.createLabelledComponent("ArticleId:", articleCriteria));
		_panel.add(DialogUtils.createLabelledComponent("LocationId:", stolocCriteria));
		_panel.add(infoButton);

		return _panel;
	}
}
