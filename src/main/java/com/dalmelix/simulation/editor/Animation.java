/*
 * Runs a simulation Core in runtime mode inside a Swing frame. The frame draws the model on a
 * canvas, turns mouse and key input into selections, viewport moves and queued core events, and
 * can save or restore the runtime state. show() resets the core and enters runtime mode, and it
 * reopens any runtime windows that were recorded. resume() and startScheduler() start a thread
 * that calls core.schedule() under the core's mutex and sleeps so that core time advances at the
 * chosen speed factor. A Swing timer repaints the canvas, and draw() renders into a VolatileImage.
 * Closing the window may ask to save, records the open windows, exits runtime mode and hands
 * control back to the editor.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.CoreRuntimeState;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.core.EventHook;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.core.OpenRuntimeDialog;
import com.dalmelix.simulation.core.RuntimeSerialization;
import com.dalmelix.simulation.entities.IDeleteTelegramSender;
import com.dalmelix.simulation.entities.IInterruptable;
import com.dalmelix.simulation.functions.ContextFunction;
import com.dalmelix.simulation.functions.UserFunction;
import com.dalmelix.simulation.functions.UserFunctionExtended;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.DrawUtils;
import com.dalmelix.simulation.utils.GroovyUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Transparency;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.VolatileImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.tuple.Pair;

public class Animation extends JFrame implements ViewpointWindow
{
   private static final long serialVersionUID = 1L;

   // Fields
   protected Core core;
   /**
    * Index of the layer shown on the canvas; jump(int) only accepts values within the layer
    * combo's item count.
    */
   protected int layer = 0;
   /**
    * Named point of view chosen in the layer combo; any pan, zoom or layer jump sets it back to
    * null.
    */
   protected String pointOfView;
   /**
    * Mouse position at the last press; the next press compares against it to cycle through stacked
    * objects, and releaseMouse compares against it to tell a click from a drag.
    */
   protected int lastPressx, lastPressy;
   /**
    * Last known mouse position in canvas pixels, set by moveMouse and dragMouse; pressMouse and
    * the status bar read these instead of event coordinates.
    */
   protected int oldx, oldy;
   protected boolean dragging = false;
   /**
    * Set on each timer tick; draw() re-renders the off-screen image only when this is set or the
    * run is paused, otherwise it just blits the previous frame.
    */
   protected volatile boolean forceRender;
   /**
    * True while the scheduler must not run; the scheduler thread checks it on every loop pass, and
    * it is written from the Swing thread, hence volatile.
    */
   protected volatile boolean interrupted;
   /**
    * Ratio of core time to real time for the scheduler, set from the speed combo; the running loop
    * notices a change and restarts its timing baseline.
    */
   protected volatile double speedfactor = 1.0;    // Zeitfaktor
   /**
    * Percentage of the last measuring window (at least 1000 ms) in which the scheduler was not
    * sleeping, shown in the clock label.
    */
   protected int lastBusy;
   /**
    * Core speed shown in the clock: measured when the scheduler is over 90 % busy, otherwise the
    * requested speed factor.
    */
   protected double lastSpeed;
   /**
    * True right after a successful save or restore; it skips the exit and restore confirmations
    * and makes the next resume call onRestoreState on the saved states.
    */
   protected boolean justSavedRuntimeState;
   /**
    * Result of the last successful saveRuntimeState call; resumeAfterSavingRuntimeState replays
    * its entity and area states.
    */
   protected CoreRuntimeState savedRuntimeState;
   /**
    * When set, the exit dialog offers no save option and closing never saves the state.
    */
   protected boolean runtimeStateOff;
   /**
    * Label and factor pairs for the speed combo; updateSpeedFactors sorts them by factor, so combo
    * index i maps to entry i.
    */
   protected List<Pair<String, Double>> speedFactors;
   // Cross references
   protected List<Entity> selectedEntities;
   protected List<Item> selectedItems;
   protected EntityGroup selectedGroup;
   protected boolean singleSelected;
   /**
    * Side windows opened from this frame; they are told about layer changes and closed on exit.
    */
   protected List<SideWindow> views;
   /**
    * Entity runtime dialogs opened here; windowClosing records and closes them, and the static
    * lookups at the end of the class search them.
    */
   protected Set<EntityRuntimeDialog> runtimeDialogs = new HashSet<>();
   /**
    * Same actions as the popup menu, kept so popup() can re-evaluate each one's enabled state
    * before showing it.
    */
   protected List<DialogUtils.BasicAction> popupActions;
   /**
    * Hooks added to the core again on every reset().
    */
   protected List<EventHook> registeredHooks = new ArrayList<>();
   protected Editor editor;

   // Canvas and viewport
   protected PaintBox canvas;
   protected Viewport viewport;
   // Containement association
   protected Icon playIcon;
   protected Icon pauseIcon;
   protected JTextField status1;
   protected JTextField status2;
   protected JTextField status3;
   protected JTextField status4;
   protected JTextField status5;
   protected JTextField status6;
   protected JTextField status7;
   protected JLabel labelTime;
   protected LayerAndPointOfViewComboBox comboLayer;
   protected JComboBox<String> comboSpeed;
   protected Tooltip tooltip;
   protected JMenuBar menuBar;
   protected JMenu userFunctionsMenu;
   
   /**
    * Back buffer for the canvas; recreated on resize, after accepted settings, and whenever
    * validation against the current graphics configuration fails.
    */
   protected VolatileImage offscreenImage;
   /**
    * Object to follow, set by F12; while it is the first selected item or entity, every off-screen
    * render re-centres the viewport on it.
    */
   protected Object focus;
   /**
    * Current scheduler thread; a loop keeps running only while this field still points to its own
    * thread.
    */
   protected Thread scheduler;
   /**
    * Repaint timer; created with a 25 ms delay, but startScheduler sets the delay from the core
    * before starting it.
    */
   protected Timer timer;
   protected JPopupMenu popup;
   /**
    * Reused buffer for formatClock, which runs on every timer tick.
    */
   protected StringBuilder clockBuilder;
   
   // Actions
   protected AbstractAction actionOpen;
   protected AbstractAction actionSave;
   protected AbstractAction actionZoomIn;
   protected AbstractAction actionZoomOut;
   protected AbstractAction actionZoomDetail;
   protected AbstractAction actionMoveLeft;
   protected AbstractAction actionMoveRight;
   protected AbstractAction actionMoveUp;
   protected AbstractAction actionMoveDown;
   protected AbstractAction actionFit;
   protected AbstractAction actionResume;
   protected AbstractAction actionReset;
   protected AbstractAction actionShowLog;
   protected AbstractAction actionSettings;
   protected AbstractAction actionConsole;
   protected AbstractAction actionSideView;
   protected AbstractAction actionItems;
   protected AbstractAction actionResetLastError;
   
   /**
    * Static flags that are true while runtime mode is being entered, reset or left; other code can
    * query them through the static getters.
    */
   static protected volatile boolean enteringRuntimeMode;
   static protected volatile boolean exitingRuntimeMode;
   
   // Constructors
   public Animation(final Editor parent, String title)
   {
      // Published before anything else so the static helpers at the end of the class can reach
      // this frame.
      currentInstance = this;
      editor = parent;
      playIcon = DialogUtils.createIcon("nextn.gif");
      pauseIcon = DialogUtils.createIcon("pause.gif");
      views = new LinkedList<SideWindow>();
      selectedEntities = new ArrayList<Entity>();
      selectedItems = new ArrayList<Item>();
      popup = new JPopupMenu();
      popupActions = new LinkedList<DialogUtils.BasicAction>();
      clockBuilder = new StringBuilder(64);
      speedFactors = new ArrayList<Pair<String, Double>>();

      setIconImage(DialogUtils.createIcon("icon.png").getImage());
      setTitle(title + " - Animation");
      setResizable(true);
      setSize(800, 600);
      setLayout(new BorderLayout());
      setExtendedState(MAXIMIZED_BOTH);
      // The close button does nothing by itself; the window listener below decides whether to
      // leave runtime mode and may keep the frame open.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

      JPanel panel = new JPanel();

      panel.setLayout(new BorderLayout());
      panel.add(createMenuBar(), BorderLayout.CENTER);
      panel.add(createToolBar(), BorderLayout.SOUTH);

      getContentPane().add(panel, BorderLayout.NORTH);
      getContentPane().add(createCanvas(), BorderLayout.CENTER);
      getContentPane().add(createStatusBar(), BorderLayout.SOUTH);

      addWindowListener(new WindowAdapter()
      {
         public void windowClosing(WindowEvent e)
         {
            // No question is needed when the state was just saved or the core clock is still at
            // zero.
            boolean exitRuntime = justSavedRuntimeState || core.now() == 0;
            
            // Order of checks: an exit query dialog if enabled; else exit at once when saving is
            // off or not wanted on exit; else exit only if saving succeeds, so a failed save keeps
            // the frame open.
            if (!exitRuntime)
            {
               if (core.isExitQuery())
               {
                  exitRuntime = showExitQueryDialog();
               }
               else if (runtimeStateOff || !core.isSaveRuntimeStateOnExit())
               {
                  exitRuntime = true;
               }
               else if (saveRuntimeState())
               {
                  exitRuntime = true;
               }
            }

            if (exitRuntime)
            {
               try
               {
                  setExitingRuntimeMode(true);
                  stopScheduler();
   
                  List<OpenRuntimeDialog> ords = new ArrayList<OpenRuntimeDialog>();
                  
                  // Collects the visible runtime dialogs and side windows and marks the editor
                  // dirty when they differ from what the core stored: a stored null with a
                  // non-empty list, a different size, or any new entry not in the old list.
                  // Example: stored null and nothing open leaves the editor clean.
                  if (core.isSaveOpenRuntimeWindows())
                  {
                     runtimeDialogs.stream().filter(Component::isVisible).forEach(d -> ords.add(OpenRuntimeDialog.save(d)));
                     views.stream().filter(Component::isVisible).forEach(d -> ords.add(OpenRuntimeDialog.save(d)));
                  
                     List<OpenRuntimeDialog> oldOrds = core.getOpenRuntimeDialogs();
                     
                     if (oldOrds == null)
                     {
                        if (!ords.isEmpty())
                        {
                           parent.makeDirty();
                        }
                     }
                     else if (oldOrds.size() != ords.size())
                     {
                        parent.makeDirty();
                     }
                     else
                     {
                        if (ords.stream().anyMatch((ord) -> !oldOrds.contains(ord)))
                        {
                           parent.makeDirty();
                        }
                     }
                  }
                  
                  // Iterates a copy, so the set can change while dialogs are being closed without
                  // breaking the loop.
                  for (EntityRuntimeDialog dialog: new ArrayList<EntityRuntimeDialog>(runtimeDialogs))
                  {
                     // A WINDOW_CLOSING event is posted so the dialog's own closing handlers run,
                     // then it is hidden and disposed.
                     dialog.getToolkit().getSystemEventQueue().postEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
                     dialog.setVisible(false);
                     dialog.dispose();
                  }
                  runtimeDialogs.clear();

                  for (SideWindow dialog: views)
                  {
                     dialog.getToolkit().getSystemEventQueue().postEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
                     dialog.setVisible(false);
                     dialog.dispose();
                  }
                  views.clear();
                  
                  // Runtime mode is left before the dialog list is stored; an empty list is kept
                  // as null, matching the null check above on the next exit.
                  core.exitRuntimeMode();
                  core.setOpenRuntimeDialogs(ords.isEmpty() ? null : ords);
                  // Clears the selection and resets the core before the editor is re-enabled and
                  // shown again.
                  reset();
                  parent.setEnabled(true);
                  parent.setVisible(true);
                  parent.repaint();
                  setVisible(false);
               }
               finally
               {
                  // The exiting flag is cleared even if any step above throws.
                  setExitingRuntimeMode(false);
               }
            }
         }
      });

      // The tooltip is bound to the canvas, so it exists only after createCanvas has run in the
      // constructor.
      tooltip = new Tooltip(canvas);
      // The timer is only created here; startScheduler starts it and stopScheduler stops it, so
      // the clock and forced renders only run while the scheduler runs.
      timer = new Timer(25, new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            forceRender = true;
            canvas.repaint();
            labelTime.setText(formatClock());
         }
      });
   }

   public boolean showExitQueryDialog()
   {
      // Returns true when the window may close. Without runtime state there are two buttons and
      // Cancel is index 1; otherwise there are three and Cancel is index 2.
      String title = "Exit Runtime Mode";
      String queryText = "<html><br>Exit the animation and discard the current runtime state?";
      String[] options;
      int cancelOption;
      
      if (runtimeStateOff)
      {
         options = new String[] {"Exit", "Cancel"};
         cancelOption = 1;
      }
      else
      {
         queryText += "<br><br>Choose \"Save & Exit\" to save the runtime state before exiting.</html>";
         options = new String[] {"Save & Exit", "Exit", "Cancel"};
         cancelOption = 2;
      }
      
      JLabel label = new JLabel(queryText);
      JCheckBox check = new JCheckBox("Remember my answer");
      check.setBorder(BorderFactory.createEmptyBorder());
      JPanel panel = new JPanel();
      panel.setLayout(new GridLayout(2, 1, 5, 5));
      panel.add(label);
      panel.add(check);
      
      int result = JOptionPane.showOptionDialog(this, panel, title, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[cancelOption]);
      
      // The dialog returns -1 when it is closed without a choice, so only indices below the cancel
      // index mean exit. Example: state on, the user picks "Exit" (1), so saveState is false and
      // the method returns true without saving.
      if (result >= 0 && result < cancelOption)
      {
         boolean saveState = !runtimeStateOff && result == 0;
         
         // A failed save keeps the frame open and does not store the remembered answer.
         if (saveState && !saveRuntimeState())
         {
            return false;
         }
         
         // Remembering the answer turns the query off and stores whether to save on exit, which
         // the else-if chain in windowClosing then uses.
         if (check.isSelected())
         {
            core.setExitQuery(false);
            core.setSaveRuntimeStateOnExit(saveState);
         }

         return true;
      }

      return false;
   }
   
   public String getDefaultRuntimeStateFilenamePrefix()
   {
      // Builds the prefix for state files from the editor's model file name. Example:
      // "/models/plant.v2.xml" is split on forward or back slashes to "plant.v2.xml", then cut at
      // the last dot to "plant.v2". With no file name it stays "model".
      String filename = "model";
      
      if (!StringUtils.isEmpty(editor.getFilename()))
      {
         String[] split = editor.getFilename().split("[/\\\\]");
         
         filename = split[split.length - 1];
         
         if (filename.contains("."))
         {
            filename = filename.substring(0, filename.lastIndexOf("."));
         }
      }
      
      return filename;
   }
   
   public boolean restoreRuntimeState(String filename)
   {
      // Asks for confirmation only when the clock has advanced and the state was not just saved or
      // restored.
      if (!justSavedRuntimeState && core.now() > 0)
      {
         if (JOptionPane.showConfirmDialog(this, "Restore saved runtime state?\nCurrent runtime state will be discarded.", "Restore Runtime State", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
         {
            return false;
         }
      }

      // Stops the scheduler before the core is overwritten; the restore also holds the core mutex
      // so no render reads it halfway.
      pause();
      
      // A null name (toolbar button) means the default prefix; drag and drop passes a directory
      // plus prefix.
      if (filename == null)
      {
         filename = getDefaultRuntimeStateFilenamePrefix();
      }
      
      CoreRuntimeState result;
      
      synchronized (core.getMutex())
      {
         result = RuntimeSerialization.restoreRuntimeState(filename, core);
      }
      
      // The canvas and clock are refreshed whether or not the restore worked.
      repaint();
      labelTime.setText(formatClock());
      
      if (result != null)
      {
         showRuntimeStateInfo("Animation runtime state successfully restored from files", filename);
         // Setting this skips the confirmation on a following exit or restore.
         justSavedRuntimeState = true;
         return true;
      }
      else
      {
         DialogUtils.showError("Unable to restore runtime state! Check logfile for more details.", this);
         return false;
      }
   }

   private void showRuntimeStateInfo(String info, String filename)
   {
      // Names both files built from the prefix and the working directory, since a bare prefix is
      // resolved relative to it.
      DialogUtils.showInfo(info + "\n  " + filename + "-coreState.json and\n  " + filename + "-transientEntities.json\n in " + (new File(".")).getAbsolutePath(), this);
   }
   
   public void dumpRuntimeState()
   {
      // Writes the state under the fixed prefix "dump" and shows no message either way.
      core.logInfo(this, "dump core runtime state...");
      saveRuntimeState("dump");
   }
   
   public boolean saveRuntimeState()
   {
      // Saves under the default prefix and reports the result in a dialog; windowClosing and
      // showExitQueryDialog use the boolean to decide whether to close.
      String filename = getDefaultRuntimeStateFilenamePrefix();
      
      core.logInfo(this, "save core runtime state (filename prefix: " + filename + ") ...");
      
      if (saveRuntimeState(filename))
      {
         showRuntimeStateInfo("Animation runtime state successfully saved to files", filename);
         return true;
      }
      else
      {
         DialogUtils.showError("Unable to save runtime state properly! Check logfile for more details.", this);
         return false;
      }
   }
   
   public boolean saveRuntimeState(String filename)
   {
      // The run is paused first and stays paused after saving; a null result from the serializer
      // means failure and leaves the flags unchanged.
      pause();
      savedRuntimeState = RuntimeSerialization.saveRuntimeState(filename, core, editor.getFilename());
      
      if (savedRuntimeState == null)
      {
         return false;
      }
      
      justSavedRuntimeState = true;
      repaint();
      return true;
   }
   
   public void resumeAfterSavingRuntimeState()
   {
      // On the first resume after a save, each saved entity and area state is passed back to its
      // object's onRestoreState under the core mutex; the flag is then cleared so this happens
      // once.
      if (justSavedRuntimeState)
      {
         if (savedRuntimeState != null)
         {
            synchronized (core.getMutex())
            {
               savedRuntimeState.getEntityStates().forEach(state -> state.getObject().onRestoreState(state));
               savedRuntimeState.getSdxpCsAreaStates().forEach(state -> state.getObject().onRestoreState(state));
            }
         }
         
         justSavedRuntimeState = false;
      }
   }
   
   public JComponent createCanvas()
   {
      // The canvas paints only through draw(), which blits the off-screen image.
      canvas = new PaintBox()
      {
         private static final long serialVersionUID = 1L;

         @Override
         public void paintComponent(Graphics g)
         {
            draw(g);
         }
      };

      canvas.addComponentListener(new ComponentAdapter()
      {
         public void componentResized(ComponentEvent e)
         {
            resize();
         }
      });

      canvas.addMouseListener(new MouseAdapter()
      {
         public void mousePressed(MouseEvent e)
         {
            // Middle button toggles the detail zoom at the cursor; otherwise only single presses
            // go to pressMouse, so the second press of a double click does not change the
            // selection again.
            if (SwingUtilities.isMiddleMouseButton(e))
            {
               zoomDetail(e.getPoint());
            }
            else if (e.getClickCount() <= 1)
            {
               // Ctrl and Shift are merged into one add/toggle flag; Alt cycles through stacked
               // objects at the same point.
               pressMouse(e.isControlDown() || e.isShiftDown(),
                          SwingUtilities.isRightMouseButton(e),
                          e.isAltDown());
            }
            
            viewport.trackMouse(null, canvas);
         }

         public void mouseReleased(MouseEvent e)
         {
            // A popup opens for a right release or the platform trigger, but not with Ctrl or
            // Shift held.
            boolean isPopup = SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger();
            
            isPopup &= !e.isControlDown() && !e.isShiftDown();
            
            releaseMouse(e.getX(), e.getY(), isPopup, SwingUtilities.isRightMouseButton(e));
            viewport.trackMouse(e, canvas);
         }

         public void mouseClicked(MouseEvent e)
         {
            clickMouse(e.getClickCount(), SwingUtilities.isLeftMouseButton(e));
         }
         
         public void mouseEntered(MouseEvent e) 
         {
            viewport.trackMouse(e, canvas);
         }
         
         public void mouseExited(MouseEvent e)
         {
            viewport.trackMouse(null, canvas);
         }         
      });

      canvas.addMouseWheelListener(new MouseWheelListener()
      {
         @Override
         public void mouseWheelMoved(MouseWheelEvent e)
         {
            rotateMouseWheel(e.getWheelRotation(), e.getPoint());
         }
      });

      canvas.addMouseMotionListener(new MouseMotionAdapter()
      {
         public void mouseMoved(MouseEvent e)
         {
            moveMouse(e.getX(), e.getY());
            viewport.trackMouse(e, canvas);
         }

         public void mouseDragged(MouseEvent e)
         {
            dragMouse(e.getX(),  e.getY(), SwingUtilities.isRightMouseButton(e));
            viewport.trackMouse(e, canvas);
         }
      });

      canvas.addKeyListener(new KeyAdapter()
      {
         @Override
         public void keyPressed(KeyEvent e)
         {
            pressKey(e.getKeyCode(), e.isControlDown(), e.isShiftDown());
         }
         
         @Override
         public void keyReleased(KeyEvent e)
         {
            releaseKey();
         }
      });

      new DropTarget(canvas, new DropTargetAdapter()
      {
         @SuppressWarnings("unchecked")
         public void drop(DropTargetDropEvent e)
         {
            // Drops from inside the application are refused; only external file lists are handled.
            if (e.isLocalTransfer())
            {
               e.rejectDrop();
            }
            else
            {
               if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
               {
                  try
                  {
                     e.acceptDrop(DnDConstants.ACTION_COPY);
                     Object data = e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                     
                     if (data != null)
                     {
                        // Only the first file counts: if its name ends with either state-file
                        // suffix, the suffix is cut off and the state is restored from its folder
                        // with that prefix. Example: "plant" followed by the core-state suffix
                        // restores prefix "plant" from that file's directory.
                        for (File file: (List<File>) data)
                        {
                           String filenamePrefix = null;
                           
                           if (file.getName().endsWith(RuntimeSerialization.CORE_RUNTIME_STATE))
                           {
                              filenamePrefix = file.getName().substring(0, file.getName().length() - RuntimeSerialization.CORE_RUNTIME_STATE.length());
                           }
                           else if (file.getName().endsWith(RuntimeSerialization.CORE_TRANSIENT_ENTITIES))
                           {
                              filenamePrefix = file.getName().substring(0, file.getName().length() - RuntimeSerialization.CORE_TRANSIENT_ENTITIES.length());
                           }
                           
                           if (filenamePrefix != null)
                           {
                              restoreRuntimeState(file.getParentFile().getPath() + File.separator + filenamePrefix);
                              e.dropComplete(true);
                              return;
                           }
                           
                           // A first file without a known suffix ends the loop, and the drop is
                           // reported as not completed.
                           break;
                        }
                     }
                     
                     e.dropComplete(false);
                  }
                  catch (Exception ex)
                  {
                     core.logError(this, "drag and drop failed", ex);
                     e.rejectDrop();
                  }
               }
               else
               {
                  e.rejectDrop();
               }
            }
         }
      });

      return canvas;
   }
   
   public void updateLayers(int _layer)
   {
      // Refreshes the layer combo and every side window after the layer list or current layer
      // changed.
      layer = _layer;
      comboLayer.refreshItems();

      for (SideWindow sideWindow: views)
      {
         sideWindow.updateLayers();
      }
   }

   public void clearSelectedPointOfView()
   {
      // The combo is only updated when a point of view was actually set.
      if (pointOfView != null)
      {
         pointOfView = null;
         comboLayer.updateSelectedItem();
      }
   }

   public void updateSpeedFactors()
   {
      // Fills the speed combo in ascending factor order and selects the entry equal to 1.0, or
      // index 2 when none is. Example: factors 4, 0.5, 1, 2 sort to 0.5, 1, 2, 4, and 1.0 at index
      // 1 is selected.
      int index = 0;
      int normalSpeedIndex = 2;
      
      // Emptying the combo fires its item listener, which ignores the -1 index this leaves.
      comboSpeed.removeAllItems();

      Collections.sort(speedFactors, new Comparator<Pair<String, Double>>() 
      {
         @Override
         public int compare(Pair<String, Double> o1, Pair<String, Double> o2)
         {
            return o1.getRight().compareTo(o2.getRight());
         }
      });
      
      for (Pair<String, Double> speed: speedFactors)
      {
         comboSpeed.addItem(speed.getLeft());
         
         if (MathUtils.relativelyEqual(1.0, speed.getRight()))
         {
            normalSpeedIndex = index;
         }
         
         index++;
      }
      
      comboSpeed.setSelectedIndex(normalSpeedIndex);
   }
   
   public JComponent createMenuBar()
   {
      menuBar = new JMenuBar();
      // The User Functions menu is the only menu added here; getMenu inserts further menus in
      // front of the last menu in the bar.
      userFunctionsMenu = new JMenu("User Functions");
      userFunctionsMenu.setMnemonic('U');
      menuBar.add(userFunctionsMenu);
      
      return DialogUtils.decorateWithLogo(menuBar);
   }

   public JComponent createToolBar()
   {
      actionOpen = new DialogUtils.BasicAction("Restore...", "Restore saved runtime state", "open.gif")
      {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent e)
         {
            restoreRuntimeState(null);
         }
      };
      
      actionSave = new DialogUtils.BasicAction("Save...", "Save runtime state", "save.gif")
      {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent e)
         {
            saveRuntimeState();
         }
      };
      
      actionZoomIn = new DialogUtils.BasicAction("ZoomIn", "Zoom In", "plus.gif")
      {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent e)
         {
            zoomIn(null);
         }
      };

      actionZoomOut = new DialogUtils.BasicAction("ZoomOut", "Zoom Out", "minus.gif")
      {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent e)
         {
            zoomOut(null);
         }
      };

      actionZoomDetail = new DialogUtils.BasicAction("ZoomDetail", "Zoom Detail", "icn_DetailsShowAll.png")
      {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent e)
         {
            zoomDetail();
         }
      };

      actionMoveLeft = new DialogUtils.BasicAction("Left", "Left", "left.gif")
      {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent e)
         {
            // Holding Ctrl on the move buttons moves by half the canvas instead of 25 pixels.
            moveLeft((e.getModifiers() & ActionEvent.CTRL_MASK) != 0);
         }
      };

      actionMoveRight = new DialogUtils.BasicAction("Right", "Right", "right.gif")
      {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent e)
         {
            moveRight((e.getModifiers() & ActionEvent.CTRL_MASK) != 0);
         }
      };

      actionMoveUp = new DialogUtils.BasicAction("Up", "Up", "up.gif")
      {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent e)
         {
            moveUp((e.getModifiers() & ActionEvent.CTRL_MASK) != 0);
         }
      };

      actionMoveDown = new DialogUtils.BasicAction("Down", "Down", "down.gif")
      {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent e)
         {
            moveDown((e.getModifiers() & ActionEvent.CTRL_MASK) != 0);
         }
      };

      actionFit = new DialogUtils.BasicAction("Fit View", "Fit View", "center.gif")
      {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent e)
         {
            fit();
         }
      };

      actionReset = new DialogUtils.BasicAction("Reset", "Reset", "reset.gif")
      {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent e)
         {
            // Reset asks for confirmation and runs with the entering flag set, cleared again in
            // finally even if reset throws.
            if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(Animation.this, "Reset and discard current model state?", "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE))
            {
               try
               {
                  setEnteringRuntimeMode(true);
                  reset();
               }
               finally
               {
                  setEnteringRuntimeMode(false);
               }
            }
         }
      };

      actionResume = new DialogUtils.BasicAction("Resume", "Resume", "nextn.gif")
      {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent e)
         {
            resume();
         }
      };

      actionShowLog = new DialogUtils.BasicAction("Show Log", "Show Log", "log.gif")
      {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent e)
         {
            new LogWindow(Animation.this, core);
         }
      };

      actionSettings = new DialogUtils.BasicAction("Settings", "Settings", "settings.gif")
      {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent e)
         {
            settings();
         }
      };

      actionConsole = new DialogUtils.BasicAction("Console", "Console", "groovy.png")
      {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent e)
         {
            groovy();
         }
      };

      actionSideView = new DialogUtils.BasicAction("Open Side View", "Open Side View", "grid.gif")
      {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent e)
         {
            // The side window gets this frame's list of views, the core, the viewport and the
            // current layer.
            new SideWindow(Animation.this, views, core, viewport, layer);
         }
      };

      actionItems = new DialogUtils.BasicAction("Items...", "Items...", "items.gif")
      {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent e)
         {
            new ItemsDialog(Animation.this, core);
         }
      };
      
      actionResetLastError = new DialogUtils.BasicAction("Reset Last Error", "Reset Last Error", "delete.gif")
      {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent e)
         {
            resetLastError();
         }
      };
      
      labelTime = new JLabel("0 [0]");
      comboLayer = new LayerAndPointOfViewComboBox(this);
      comboSpeed = new JComboBox<String>();
      comboSpeed.setMaximumSize(new Dimension(100, 25));
      comboSpeed.addItemListener(new ItemListener()
      {
         @Override
         public void itemStateChanged(ItemEvent e)
         {
            // The selected index maps to the same position in speedFactors because
            // updateSpeedFactors sorted the list before filling the combo; -1 while the combo is
            // empty is skipped.
            int index = comboSpeed.getSelectedIndex();

            if (index >= 0)
            {
               speedfactor = speedFactors.get(index).getRight();
            }
         }
      });

      JToolBar toolBar = new JToolBar("ToolBar");
      toolBar.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
      toolBar.setOrientation(JToolBar.HORIZONTAL);
      toolBar.setFloatable(false);
      toolBar.add(DialogUtils.createToolBarButton(actionOpen));
      toolBar.add(DialogUtils.createToolBarButton(actionSave));
      toolBar.addSeparator();
      toolBar.add(DialogUtils.createToolBarButton(actionZoomIn));
      toolBar.add(DialogUtils.createToolBarButton(actionZoomOut));
      toolBar.add(DialogUtils.createToolBarButton(actionZoomDetail));
      toolBar.add(DialogUtils.createToolBarButton(actionMoveLeft));
      toolBar.add(DialogUtils.createToolBarButton(actionMoveRight));
      toolBar.add(DialogUtils.createToolBarButton(actionMoveUp));
      toolBar.add(DialogUtils.createToolBarButton(actionMoveDown));
      toolBar.add(DialogUtils.createToolBarButton(actionFit));
      toolBar.addSeparator();
      toolBar.add(comboLayer);
      toolBar.addSeparator();
      toolBar.add(DialogUtils.createToolBarButton(actionSideView));
      toolBar.addSeparator();
      toolBar.add(DialogUtils.createToolBarButton(actionReset));
      toolBar.add(DialogUtils.createToolBarButton(actionResume));
      toolBar.addSeparator();
      toolBar.add(DialogUtils.createToolBarButton(actionSettings));
      toolBar.add(DialogUtils.createToolBarButton(actionConsole));
      toolBar.addSeparator();
      toolBar.add(DialogUtils.createToolBarButton(actionShowLog));
      toolBar.add(DialogUtils.createToolBarButton(actionResetLastError));
      toolBar.addSeparator();
      toolBar.add(DialogUtils.createToolBarButton(actionItems));
      toolBar.addSeparator();
      toolBar.add(comboSpeed);
      toolBar.addSeparator();
      toolBar.add(labelTime);
      toolBar.setRollover(true);

      JPanel panel = new JPanel();
      panel.setLayout(new BorderLayout());
      panel.add(toolBar, BorderLayout.CENTER);
      return panel;
   }

   public void groovy()
   {
      // In a read-only editor the console opens only when GroovyUtils.authenticate accepts the
      // entered password; cancelling the prompt opens nothing.
      boolean accessConfirmed = false;
      
      if (editor.isReadOnly())
      {
         JPasswordField passwordField = new JPasswordField();
         JPanel panel = new JPanel();
         panel.setLayout(new BorderLayout(5, 5));
         panel.add(new JLabel("Enter password..."), BorderLayout.NORTH);
         panel.add(passwordField);
         
         DialogUtils.enableAutoFocus(passwordField);
         
         int result = JOptionPane.showConfirmDialog(this, panel, "Console", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
         
         if (result == JOptionPane.OK_OPTION)
         {
            String password = String.valueOf(passwordField.getPassword());
            accessConfirmed = GroovyUtils.authenticate(password);
         }
      }
      else
      {
         accessConfirmed = true;
      }

      if (accessConfirmed)
      {
         // Before the console opens, the editor is marked dirty and its actions are cleared, and
         // the console gets the live selection lists.
         editor.makeDirty();
         editor.clearActions(); 
         GroovyUtils.createGroovyConsole(core, selectedEntities, selectedItems);
      }
   }

   public void resetLastError()
   {
      // Clears the error under the core mutex so a render does not read it while it changes; the
      // canvas then repaints without the red bar.
      synchronized (core.getMutex())
      {
         core.setLastError(null);
         canvas.repaint();
      }
   }
   
   public JComponent createStatusBar()
   {
      JPanel panel = new JPanel();

      // Null layout: each field is placed at a fixed x offset, 102 pixels apart for the
      // 100-pixel-wide fields.
      panel.setLayout(null);
      panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
      panel.setPreferredSize(new Dimension(0, 25));
      status1 = DialogUtils.createStatusBarTextField(0, 100, "X: 0", panel);
      status2 = DialogUtils.createStatusBarTextField(102, 100, "Y: 0", panel);
      status3 = DialogUtils.createStatusBarTextField(204, 100, "100%", panel);
      status5 = DialogUtils.createStatusBarTextField(306, 100, "", panel);
      status7 = DialogUtils.createStatusBarTextField(408, 100, "", panel);
      status6 = DialogUtils.createStatusBarTextField(510, 300, getSelectionInfo(selectedGroup, selectedEntities, selectedItems), panel);
      status4 = DialogUtils.createStatusBarTextField(812, 400, "", panel);
      panel.add(status1);
      panel.add(status2);
      panel.add(status3);
      panel.add(status4);
      panel.add(status5);

      JPanel bar = new JPanel();
      bar.setLayout(new BorderLayout());
      bar.add(panel, BorderLayout.CENTER);
      return bar;
   }

   public String getSelectionInfo(EntityGroup group, List<Entity> entities, List<Item> items)
   {
      // Priority: nothing, then group, then one entity, then one item, then counts. Example: two
      // entities and one item give "Item: <id>", because the single-item test comes before the
      // entity count.
      if (entities.isEmpty() && items.isEmpty() && group == null)
      {
         return "Nothing Selected";
      }

      if (group != null)
      {
         return "Group: " + group.getName();
      }

      if (entities.size() == 1)
      {
         return "Entity: " + entities.get(0).getId();
      }

      if (items.size() == 1)
      {
         return "Item: " + items.get(0).getId();
      }

      if (!entities.isEmpty())
      {
         return "Entities: " + entities.size();
      }
      
      if (!items.isEmpty())
      {
         return "Items: " + items.size();
      }
      
      return "?";
   }
   
   public void registerUserFunction(final UserFunction function)
   {
      // Only functions enabled in animation get a menu item; it runs the function with the current
      // selection lists, marks the editor dirty and clears its actions when the function returns
      // true, and repaints in every case.
      if (function.enableInAnimation())
      {
         String functionName = function.getTitle();
   
         JMenuItem menuItem = new JMenuItem(functionName);
         menuItem.addActionListener(new ActionListener()
         {
            @Override
            public void actionPerformed(ActionEvent e)
            {
               if (function.action(core, selectedEntities, selectedItems))
               {
                  editor.setDirty(true);
                  editor.clearActions();
               }
               
               canvas.repaint();
            }
         });
   
         menuItem.setEnabled(function.enableInAnimation());
         
         String tooltipText = function.getToolTip();
         
         if (menuItem.isEnabled() && tooltipText != null)
         {
            menuItem.setToolTipText("<html>" + tooltipText + "</html>");
         }
         
         userFunctionsMenu.add(menuItem);
      }
   }

   public void registerUserFunction(final UserFunctionExtended function)
   {
      if (function.enableInAnimation())
      {
         // The item goes into the named menu and submenu, created on demand, and the action
         // carries the key and modifier the function supplies for its accelerator.
         JMenu menu = getSubMenu(getMenu(function.getMenuName()), function.getSubMenuName());
         AbstractAction action = new DialogUtils.BasicAction(function.getTitle(), null, function.getKeyEvent(), function.getInputEvent())
         {
            private static final long serialVersionUID = 1L;
            
            public void actionPerformed(ActionEvent e)
            {
               if (function.action(core, selectedEntities, selectedItems))
               {
                  editor.setDirty(true);
                  editor.clearActions();
               }
               
               canvas.repaint();
            }
         };
         
         JMenuItem menuItem = new JMenuItem(action);
         
         menuItem.setEnabled(function.enableInAnimation());
         
         String tooltipText = function.getToolTip();
         
         if (menuItem.isEnabled() && tooltipText != null)
         {
            menuItem.setToolTipText("<html>" + tooltipText + "</html>");
         }
         
         menu.add(menuItem);      
      }
   }

   public JMenu getSubMenu(JMenu menu, String name)
   {
      // Looks for an existing submenu whose text equals the name exactly and creates one at the
      // end if none matches; a null name means the menu itself.
      if (name == null)
      {
         return menu;
      }
      
      for (int i = 0; i < menu.getItemCount(); i++)
      {
         JMenuItem entry = menu.getItem(i);
         
         if (entry instanceof JMenu)
         {
            JMenu subMenu = (JMenu) entry;
            
            if (subMenu.getText().equals(name))
            {
               return subMenu;
            }
         }
      }
      
      JMenu newMenu = new JMenu(name);
      
      menu.add(newMenu);
      
      return newMenu;
   }
   
   public JMenu getMenu(String name)
   {
      // A null name means the User Functions menu. A new menu is placed before the bar's last menu
      // by removing that menu and adding it back. Example: a bar holding only User Functions plus
      // a new "Tools" becomes Tools, User Functions.
      if (name == null)
      {
         return userFunctionsMenu;
      }
      
      for (int i = 0; i < menuBar.getMenuCount(); i++)
      {
         if (menuBar.getMenu(i).getText().equals(name))
         {
            return menuBar.getMenu(i);
         }
      }
      
      JMenu helpMenu = menuBar.getMenu(menuBar.getMenuCount() - 1);
      JMenu newMenu = new JMenu(name);
      
      menuBar.remove(helpMenu);
      menuBar.add(newMenu);
      menuBar.add(helpMenu);
      
      return newMenu;
   }
   
   public void registerContextFunction(final ContextFunction function)
   {
      // The action is added both to the popup and to popupActions, so popup() can refresh its
      // enabled state from the function before each display.
      DialogUtils.BasicAction action = new DialogUtils.BasicAction(function.getTitle(), function)
      {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent e)
         {
            if (function.action(core, selectedEntities, selectedItems))
            {
               editor.setDirty(true);
               editor.clearActions();
            }
            
            canvas.repaint();
         }
      };
      
      popupActions.add(action);
      popup.add(action);
   }

   public void registerHook(final EventHook hook)
   {
      // The hook is only stored here; reset() adds all stored hooks to the core.
      registeredHooks.add(hook);
   }

   public void updateStatusPanel()
   {
      // Converts the last mouse position to model coordinates, shows the scale, and names the
      // entity under the cursor on the current layer.
      double x = viewport.transformXToReal(oldx);
      double y = viewport.transformYToReal(oldy);
      double s = viewport.getScale();

      status1.setText("x. " + DialogUtils.getDecimalFormat().format(x));
      status2.setText("y: " + DialogUtils.getDecimalFormat().format(y));
      status3.setText(s + "%");
      
      Entity entity = viewport.selectEntity(oldx, oldy, layer, core.getEntities(), false);
      
      if (entity != null)
      {
         StringBuilder sb = new StringBuilder();
         sb.append(entity.getId()).append(" (").append(entity.getClass().getSimpleName()).append(")");
         status4.setText(sb.toString());
      }
      else
      {
         status4.setText("");
      }

      status6.setText(getSelectionInfo(selectedGroup, selectedEntities, selectedItems));
      status5.setText(DialogUtils.getLinkViewDescription(core.getLinkView()));
      status7.setText(DialogUtils.getGhostViewDescription(core.getGhostView()));
   }

   public void refresh()
   {
      // Does nothing while the frame is hidden.
      if (isVisible())
      {
         updateStatusPanel();
         canvas.repaint();
      }
   }

   public void show(Core _core, Viewport _viewport, int _layer)
   {
      // The entering flag is held for the whole setup and cleared in finally; exceptions are
      // logged and rethrown.
      setEnteringRuntimeMode(true);
      
      try
      {
         // The editor stays disabled until windowClosing re-enables it.
         editor.setEnabled(false);
         actionResume.putValue(Action.SMALL_ICON, playIcon);
         setExtendedState(editor.getExtendedState());
         core = _core;
         // Runtime mode starts paused with the play icon; a fresh Viewport is built from the
         // editor's one and sized to the canvas.
         interrupted = true;
         runtimeDialogs.clear();
         viewport = new Viewport(_viewport);
         viewport.resize(canvas.getWidth(), canvas.getHeight());
         focus = null;
         // The core is reset and hooks are attached before enterRuntimeMode is called.
         reset();
         core.enterRuntimeMode();
         updateLayers(_layer);
         updateSpeedFactors();
         
         if (core.getOpenRuntimeDialogs() != null)
         {
            // Recorded windows are reopened: an entry without entity id becomes a side window; an
            // entity entry opens that entity's runtime dialog, and is skipped if the entity no
            // longer exists.
            for (OpenRuntimeDialog ord: core.getOpenRuntimeDialogs())
            {
               if (ord.entityId == null)
               {
                  SideWindow dialog = new SideWindow(Animation.this, views, core, viewport, layer);
                  ord.restore(dialog);
               }
               else
               {
                  Entity entity = core.getEntity(ord.entityId);
         
                  if (entity != null)
                  {
                     EntityRuntimeDialog dialog = entity.getRuntimeDialog(Animation.this);
                     dialog.setLocationRelativeTo(Animation.this);
                     dialog.show(Animation.this, entity);
                     ord.restore(dialog);
                     runtimeDialogs.add(dialog);
                  }
               }
            }
         }
         
         refresh();
         setVisible(true);
      }
      catch (Exception e)
      {
         core.logError(this, "exception when entering animation mode!", e);
         throw e;
      }
      finally
      {
         setEnteringRuntimeMode(false);
      }
   }

   @Deprecated
   public void checkForDeprecated()
   {
      // Collects the entities CoreUtils reports as deprecated and shows one warning listing each
      // with its class name.
      Set<Entity> result = CoreUtils.findDeprecatedEntities(core);
      
      if (!result.isEmpty())
      {
         StringBuilder summary = new StringBuilder();
         
         summary.append("Deprecated entities found. Try File | Convert Implementation.");
         
         for (Entity entity: result)
         {
            summary.append("\n- " + entity.toString() + " of deprecated class " + entity.getClass().getSimpleName());
         }
         
         DialogUtils.showExtendedWarningMessage(this, "Warning", summary.toString(), 400, 300, false, true);
      }
   }
   
   public void settings()
   {
      SettingsDialog dialog = new SettingsDialog(this, core);
      
      // An accepted dialog marks the editor dirty, rebuilds the off-screen image and refreshes the
      // layer list, since the settings may affect both.
      if (dialog.isAccepted())
      {
         editor.makeDirty();
         createOffscreenImage();
         updateLayers(layer);
      }
      
      refresh();
   }

   public void reset()
   {
      // Stops the scheduler, drops every selection and resets the core; the stored hooks are then
      // added again and the clock label updated.
      stopScheduler();
      selectedEntities.clear();
      selectedItems.clear();
      selectedGroup = null;
      dragging = false;
      core.reset();
      
      for (EventHook hook: registeredHooks)
      {
         core.addHook(hook);
      }

      labelTime.setText(formatClock());
   }

   public void resume()
   {
      // Toggles the run: pausing stops the scheduler, and resuming first replays any just-saved
      // state, then starts a new scheduler thread.
      interrupted = !interrupted;

      if (interrupted)
      {
         stopScheduler();
      }
      else
      {
         resumeAfterSavingRuntimeState();
         startScheduler();
      }
   }

   public void pause()
   {
      // Unlike resume(), this always ends in the paused state.
      interrupted = true;
      stopScheduler();
   }

   public void startScheduler()
   {
      // Cleared before the thread starts, so the new loop does not exit at once; the old thread
      // exits because scheduler no longer points to it.
      interrupted = false;  
      scheduler = new Thread("Core Scheduler Thread")
      {
         @Override
         public void run()
         {
            // Two references are kept: coreTime0 and realTime0 pace the run, while idleRefTime and
            // idleCoreTime measure load over windows of at least one second.
            long idleRefTime = System.currentTimeMillis();
            long idleCoreTime = core.now();
            lastBusy = 0;
            long idleTime = 0;
            long delay;
            long coreTime0 = core.now();
            long realTime0 = System.currentTimeMillis();
            double currentSpeedFactor = speedfactor;

            while (!interrupted && scheduler == this)
            {
               try
               {
                  // One event is scheduled under the mutex; when the core marks the repaint dirty,
                  // every event due at or before the current core time is run before the lock is
                  // released.
                  synchronized(core.getMutex())
                  {
                     core.schedule();
                  
                     if (core.isRepaintDirty())
                     {
                        for(;;)
                        {
                           Event peek = core.getEvents().peek();
                  
                           if (peek != null && peek.getTime() <= core.now())
                           {
                              core.schedule();
                           }
                           else
                           {
                              break;
                           }
                        }
                     }
                  }

                  long coreTime2 = core.now();
                  long realTime2 = System.currentTimeMillis();
                  // Sleep time is the core time since the baseline divided by the factor, minus
                  // the real time since it. Example: factor 2, core advanced 4000 ms, real 1500 ms
                  // elapsed: 4000 / 2 - 1500 = 500, so the thread sleeps 500 ms.
                  delay = (long) ((coreTime2 - coreTime0) / currentSpeedFactor - (realTime2 - realTime0));

                  if (delay > 0)
                  {
                     Thread.sleep(delay);
                     idleTime += delay;
                  }

                  // A changed factor moves the baseline to now, so the new speed applies from here
                  // on without catching up on the past.
                  if (currentSpeedFactor != speedfactor)
                  {
                     currentSpeedFactor = speedfactor;
                     coreTime0 = coreTime2;
                     realTime0 = realTime2;
                  }

                  if ((realTime2 - idleRefTime) >= 1000)
                  {
                     // Example: in a 1000 ms window with 250 ms of sleep, busy is 100 - 25000 /
                     // 1000 = 75 %.
                     lastBusy = (int) (100 - (idleTime * 100 / (realTime2 - idleRefTime)));

                     if (lastBusy > 90)
                     {
                        // Measured speed is truncated to one decimal. Example: 3456 ms of core
                        // time in 1000 ms gives 34560 / 1000 = 34, shown as 3.4.
                        lastSpeed = ((coreTime2 - idleCoreTime) * 10 / (realTime2 - idleRefTime)) / 10.0;
                     }
                     else
                     {
                        lastSpeed = speedfactor;
                     }

                     idleTime = 0;
                     idleRefTime = realTime2;
                     idleCoreTime = coreTime2;
                  }
               }
               catch (Exception e)
               {
                  // Any exception stops the run; because interrupted is now set, the loop ends
                  // after the error has been logged and shown.
                  stopScheduler();
                  core.logError(this, "unable to schedule event: " + e.toString(), e);

                  StringBuilder builder = new StringBuilder();

                  builder.append("Unable to schedule event: " + e.toString() + "\n");
                  builder.append(e.toString() + "\n");

                  for (StackTraceElement element: e.getStackTrace())
                  {
                     builder.append("    " + element.toString() + "\n");
                  }

                  DialogUtils.showExtendedErrorMessage(Animation.this, "Error", builder.toString());
               }
            }
         }
      };

      // The core is flagged running before the thread starts, and the timer takes its delay from
      // the core; the pause icon replaces the play icon.
      core.setRunning(true);
      scheduler.start();
      timer.setDelay(core.getRepaintDelay());
      timer.start();
      actionResume.putValue(Action.SMALL_ICON, pauseIcon);
   }

   public String formatClock()
   {
      // Core time is in milliseconds. Example: 90061000 ms is 90061 s, so seconds 1; 1501 minutes
      // give minutes 1; 25 hours give hours 1 and days 1, shown as (1:01:01:01).
      long now = core.now() / 1000;
      int seconds = (int) now % 60;

      now /= 60;
      
      int minutes = (int) now % 60;

      now /= 60;
      
      int hours = (int) now % 24;
      int days = (int) (now / 24);

      // Layout: measured speed, busy percentage, the raw time with thousands separators,
      // days:hh:mm:ss, and the event count in brackets.
      clockBuilder.setLength(0);
      clockBuilder.append(lastSpeed);
      clockBuilder.append("x (");
      clockBuilder.append(lastBusy);
      clockBuilder.append("% busy)  |  ");
      DialogUtils.fastNumberFormat(core.now(), ',', clockBuilder);
      clockBuilder.append(" (");
      clockBuilder.append(days);
      clockBuilder.append(hours < 10 ? ":0" : ":"); clockBuilder.append(hours);
      clockBuilder.append(minutes < 10 ? ":0" : ":"); clockBuilder.append(minutes);
      clockBuilder.append(seconds < 10 ? ":0" : ":"); clockBuilder.append(seconds);
      clockBuilder.append(")");
      clockBuilder.append(" [");
      DialogUtils.fastNumberFormat(core.getEventCounter(), ',', clockBuilder);
      clockBuilder.append("]");
      
      return clockBuilder.toString();
   }

   public void stopScheduler()
   {
      // The thread is not joined; it sees interrupted and leaves after its current pass. Stopping
      // the timer also stops the forced renders and clock updates.
      interrupted = true;
      timer.stop();
      core.setRunning(false);
      actionResume.putValue(Action.SMALL_ICON, playIcon);
      canvas.repaint();
   }

   public void setSelection(Entity entity)
   {
      // Replaces the entity selection only; selected items are kept. A null entity leaves it
      // empty.
      selectedGroup = null;
      selectedEntities.clear();
      
      if (entity != null)
      {
         selectedEntities.add(entity);
      }
   }

   public void setSelection(Item item)
   {
      // Replaces the item selection only; selected entities are kept.
      selectedGroup = null;
      selectedItems.clear();
      
      if (item != null)
      {
         selectedItems.add(item);
      }
   }

   public void setSelection(List<Entity> entities)
   {
      // The list forms replace both lists, keeping entities or items only.
      selectedGroup = null;
      selectedItems.clear();
      selectedEntities.clear();
      selectedEntities.addAll(entities);
   }
   
   public void setSelectionItems(List<Item> items)
   {
      selectedGroup = null;
      selectedItems.clear();
      selectedEntities.clear();
      selectedItems.addAll(items);
   }
   
   public void addSelection(Entity entity)
   {
      // Moves an entity to the front, adding it if missing; the first entry is the one tooltips,
      // dialogs and following use.
      if (entity != null)
      {
         selectedGroup = null;
         
         if (selectedEntities.contains(entity))
         {
            selectedEntities.remove(entity);
         }
         
         selectedEntities.add(0, entity);
      }
   }

   public void addSelection(Item item)
   {
      if (item != null)
      {
         selectedGroup = null;
         
         if (selectedItems.contains(item))
         {
            selectedItems.remove(item);
         }
         
         selectedItems.add(0, item);
      }
   }
   
   public void delSelection(Entity entity)
   {
      // Removes one entity and clears the group, since the selection no longer matches it.
      if (entity != null)
      {
         selectedGroup = null;
         selectedEntities.remove(entity);
      }
   }

   public void delSelection(Item item)
   {
      if (item != null)
      {
         selectedGroup = null;
         selectedItems.remove(item);
      }
   }
   
   public void draw(Graphics g)
   {
      GraphicsConfiguration config = getGraphicsConfiguration();

      // The image is rebuilt when missing or invalid for the current configuration, and a render
      // is then forced because the new image is blank.
      if ((offscreenImage == null) || (offscreenImage.validate(config) != VolatileImage.IMAGE_OK))
      {
         createOffscreenImage();
         forceRender = true;
      }

      // While running, only timer ticks force a render; other repaints reuse the last frame.
      if (interrupted || forceRender)
      {
         // When the repaint is dirty, the render does not take the mutex, and drawOffScreen
         // tolerates a ConcurrentModificationException; otherwise it renders under the mutex.
         if (core.isRepaintDirty())
         {
            drawOffScreen();
            forceRender = false;
         }
         else
         {
            synchronized (core.getMutex())
            {
               drawOffScreen();
               forceRender = false;
            }
         }
      }

      g.drawImage(offscreenImage, 0, 0, null);
   }

   /**
    * Render properties taken when Space is pressed, shown while the wire frame is on.
    */
   protected String[] renderInfos;
   
   public void drawOffScreen()
   {
      GraphicsConfiguration config = getGraphicsConfiguration();
      Graphics g = null;

      // The render is repeated while the volatile image reports its contents lost; an incompatible
      // image is recreated first.
      do
      {
         int valid = offscreenImage.validate(config);

         if (valid == VolatileImage.IMAGE_INCOMPATIBLE)
         {
            createOffscreenImage();
         }

         try
         {
            g = offscreenImage.getGraphics();
            DrawUtils.setCustomFonts(g, core);
            
            // Items no longer held by an entity are dropped from the selection and from following.
            if (focus != null && focus instanceof Item)
            {
               if (((Item)focus).getEntity() == null)
               {
                  selectedItems.remove(focus);
               }
            }

            for (int i=0; i<selectedItems.size();)
            {
               Item item = selectedItems.get(i);
               
               if (item.getEntity() == null)
               {
                  selectedItems.remove(i);
               }
               else
               {
                  i++;
               }
            }
            
            // Following: when the focus object is first in the selection, the view jumps to its
            // layer, narrows the selection to it and centres on its global centre.
            if ((selectedItems.size() > 0) && (focus == selectedItems.get(0)))
            {
               Item item = (Item) focus;
               double x = item.getGlobalCenterx();
               double y = item.getGlobalCentery();

               jump(item.getEntity().getLayer());
               selectedItems.clear();
               selectedItems.add(item);
               viewport.focus(x, y);
            }

            if ((selectedEntities.size() > 0) && (focus == selectedEntities.get(0)))
            {
               Entity entity = (Entity) focus;
               double x = entity.getGlobalCenterx();
               double y = entity.getGlobalCentery();

               jump(entity.getLayer());
               selectedEntities.clear();
               selectedEntities.add(entity);
               viewport.focus(x, y);
            }

            // A selection whose first member is not drawn on the current layer is cleared
            // entirely.
            if (selectedItems.size() > 0)
            {
               Item item = selectedItems.get(0);

               if (!item.getEntity().isDrawOnLayer(layer))
               {
                  selectedItems.clear();
               }
            }

            if (selectedEntities.size() > 0)
            {
               Entity entity = selectedEntities.get(0);

               if (!entity.isDrawOnLayer(layer))
               {
                  selectedEntities.clear();
               }
            }

            viewport.onDraw(g, layer, core, selectedEntities, selectedItems, selectedGroup == null ? Collections.emptyList() : Collections.singletonList(selectedGroup));

            if (core.isWireFrame())
            {
               viewport.onRenderInfoDraw(g, renderInfos, Color.WHITE);
            }

            // The error bar fills the top 20 pixels; the paused banner is shifted below it when
            // both are shown.
            if (core.isShowLastError() && core.getLastError() != null)
            {
               g.setColor(Color.RED);
               g.fillRect(0, 0, offscreenImage.getWidth(), 20);
               g.setColor(Color.WHITE);
               g.drawString(core.getLastError(), 4, 16);
            }

            if (core.isShowPaused() && !core.isRunning())
            {
               g.setColor(new Color(200, 200, 200, 150));
               g.fillRect(0, 0, (int) viewport.getWindowX(), (int) viewport.getWindowY());
               g.setColor(Color.DARK_GRAY);
               int yoff = core.isShowLastError() && core.getLastError() != null ? 20 : 0;
               g.fillRect(0, yoff, offscreenImage.getWidth(), 22);
               g.setColor(Color.WHITE);
               viewport.drawCenteredString(g, (int) viewport.getWindowX() / 2, yoff + 10, "P A U S E D");
            }
         }
         catch (ConcurrentModificationException e)
         {
            // Only logged when the repaint is dirty, the case in which drawing runs without the
            // mutex.
            if (core.isRepaintDirty())
            {
               core.logWarn(this, "repaint dirty: drawOffScreen threw ConcurrentModificationException");
            }
         }
         finally
         {
            if (g != null)
            {
               g.dispose();
            }
         }
      }
      while (offscreenImage.contentsLost());
   }

   public void resize()
   {
      createOffscreenImage();
      // The image is rebuilt before the viewport learns the new canvas size.
      viewport.resize(canvas.getWidth(), canvas.getHeight());
      canvas.repaint();
   }

   public void createOffscreenImage()
   {
      // An opaque accelerated image with the canvas's current size.
      offscreenImage = getGraphicsConfiguration().createCompatibleVolatileImage(canvas.getWidth(), canvas.getHeight(), Transparency.OPAQUE);
      offscreenImage.setAccelerationPriority(1.0f);
   }

   // save the position x,y of a press mouse action
   public void pressMouse(boolean ctrlOrShift, boolean rightButton, boolean alt)
   {
      // A press at the same point as the last one picks among stacked objects; a right press only
      // records the position and refreshes.
      boolean samePoint = oldx == lastPressx && oldy == lastPressy;

      lastPressx = oldx;
      lastPressy = oldy;

      if (!rightButton)
      {
         focus = null;

         Item item = null;
         Entity entity = null;
         EntityGroup group = null;
         Collection<EntityGroup> groups = core.getEntityGroups().values();
         List<Object> selectables = viewport.getSelectablesAtPoint(oldx, oldy, layer, groups, core.getEntities(), true);

         if (!selectables.isEmpty())
         {
            int index = 0;

            // At the same point the index starts at the current selection's position, and Alt
            // moves one further, wrapping to 0. Example: selectables A, B, C with B selected give
            // C; with C selected, 3 wraps to 0, giving A.
            if (samePoint)
            {
               if (selectedGroup != null)
               {
                  index = selectables.indexOf(selectedGroup);
               }
               else if (!selectedItems.isEmpty())
               {
                  index = selectables.indexOf(selectedItems.get(0));
               }
               else if (!selectedEntities.isEmpty())
               {
                  index = selectables.indexOf(selectedEntities.get(0));
               }
   
               if (alt)
               {
                  index++;
               }
   
               // indexOf returns -1 when the current selection is not at this point, which also
               // falls back to index 0.
               if (index < 0 || index >= selectables.size())
               {
                  index = 0;
               }
            }
            else
            {
               singleSelected = false;
               
               if (selectedEntities.isEmpty())
               {
                  singleSelected = !selectables.isEmpty() && selectables.get(0) instanceof Entity;
               }
               else if (selectedEntities.size() == 1)
               {
                  singleSelected = selectables.contains(selectedEntities.get(0));
               }
            }

            Object obj = selectables.get(index);

            if (obj instanceof Entity)
            {
               entity = (Entity) obj;   
            }
            else if (obj instanceof Item)
            {
               item = (Item) obj;   
            }
            else if (obj instanceof EntityGroup)
            {
               group = (EntityGroup) obj;
            }
            else if (obj instanceof JumpLink)
            {
               // A jump link moves to its target entity's layer if needed, pans so the entity
               // lands under the cursor, selects it and returns, so no onClick is sent.
               entity = ((JumpLink) obj).getEntity();

               if (!entity.isDrawOnLayer(layer))
               {
                  jump(entity.getLayer());
               }
               
              viewport.translate(viewport.transformXToViewport(entity.getInterpolatedPosx()) - oldx, viewport.transformYToViewport(entity.getInterpolatedPosy()) - oldy);
               setSelection(entity);
               entity = null;
               clearSelectedPointOfView();
               refresh();
               return;
            }
         }

         if (!ctrlOrShift)
         {
            // A group press selects all entities in the group and its subgroups and records the
            // group itself.
            if (group != null)
            {
               setSelection(core.getEntitiesInGroupRecursively(group.getId()));
               selectedGroup = group;
            }
            else if (item != null)
            {
               selectedEntities.clear();
               
               // Pressing an already selected item or entity moves it to the front without
               // dropping the rest.
               if (selectedItems.contains(item))
               {
                  addSelection(item);
               }
               else
               {
                  setSelection(item);
               }
            }
            else if (entity != null)
            {
               selectedItems.clear();
               
               if (selectedEntities.contains(entity))
               {
                  addSelection(entity);
               }
               else
               {
                  setSelection(entity);
               }
            }
            else
            {
               selectedEntities.clear();
               selectedItems.clear();
               selectedGroup = null;
            }
         }
         else
         {
            // With Ctrl or Shift, the pressed item or entity is toggled in its list and the other
            // list is cleared; groups and empty presses change nothing.
            if (item != null)
            {
               selectedEntities.clear();
               
               if (selectedItems.contains(item))
               {
                  delSelection(item);
               }
               else
               {
                  addSelection(item);
               }
            }
            else if (entity != null)
            {
               selectedItems.clear();
               
               if (selectedEntities.contains(entity))
               {
                  delSelection(entity);
               }
               else
               {
                  addSelection(entity);
               }
            }
         }

         if (entity != null)
         {
            // The entity receives the press in model coordinates.
            entity.onClick(viewport.transformXToReal(oldx), viewport.transformYToReal(oldy));
         }
      }

      refresh();
   }

   // release mouse button: show the popup or drop a dragged item onto an entity
   public void releaseMouse(int x, int y, boolean isPopup, boolean rightButton)
   {
      // A release at a point other than the press counts as a drag, and then no popup opens.
      boolean dragged = lastPressx != x || lastPressy != y;

      if (isPopup)
      {
         if (!dragged)
         {
            popup(x, y);
         }
      }
      else if (dragging)
      {
         // a dragged item is handed over to the entity below the cursor
         if (!selectedItems.isEmpty())
         {
            // Dropping a dragged item onto an entity queues an external core event that moves it
            // only if both sides are ready when it runs.
            Item item = selectedItems.get(0);
            Entity input = item.getEntity();
            Entity output = viewport.selectEntity(x, y, layer, core.getEntities(), false);

            if (output != null)
            {
               output.getCore().addExternalEvent(new Runnable()
               {
                  public void run()
                  {
                     if (input.readyForExternalOutput(item) && output.readyForExternalInput(item))
                     {
                        input.onOutput(output, item);
                        output.onInput(input, item);
                     }
                  }
               });
            }
         }
      }

      // The cursor and drag flag are reset on every release.
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      dragging = false;
   }

   public void popup(int x, int y)
   {
      // Each context function decides its own enabled state from the current selection just before
      // the popup opens.
      for (DialogUtils.BasicAction action: popupActions)
      {
         ContextFunction function = action.getFunction();
         
         if (function != null)
         {
            boolean enabled = function.isEnabled(core, selectedEntities, selectedItems);
            action.setEnabled(enabled);
         }
      }
      
      popup.show(canvas, x, y);
   }
   
   public void moveMouse(int x, int y)
   {
      oldx = x;
      oldy = y;
      updateStatusPanel();
   }

   public void dragMouse(int x, int y, boolean rightButton)
   {
      setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
      dragging = true;

      // Dragging pans the view opposite to the mouse motion, unless the left button drags with
      // items selected, which is a hand-over finished in releaseMouse. Example: moving from x 100
      // to 120 translates by -20.
      if (rightButton || selectedItems.isEmpty())
      {
         viewport.translate(oldx - x, oldy - y);
         clearSelectedPointOfView();
      }
      
      oldx = x;
      oldy = y;
      refresh();
   }

   public void rotateMouseWheel(int wheelRotation, Point p)
   {
      // Positive wheel rotation zooms out and negative zooms in, both around the mouse point.
      if (wheelRotation > 0)
      {
         zoomOut(p);
      }
      else if (wheelRotation < 0)
      {
         zoomIn(p);
      }

      refresh();
   }

   public void clickMouse(int clickCount, boolean leftMouseButton)
   {
      // A double left click opens the first selected entity's runtime dialog, but only when no
      // group or item is selected.
      dragging = false;   

      if (leftMouseButton)
      {
         if (clickCount >= 2)
         {
            if (selectedGroup == null && selectedItems.isEmpty())
            {
               if (!selectedEntities.isEmpty())
               {
                  openRuntimeDialog(selectedEntities.get(0));
               }
            }
         }
      }
   }

   // Entity Jumps
   public void jumpToNextOrPreviousEntity(boolean forward)
   {
      // DialogUtils picks the target from the current selection and direction; null means no move.
      Entity targetEntity = DialogUtils.getNextOrPreviousEntity(this, selectedEntities, forward);
      
      if (targetEntity != null)
      {
         focusEntity(targetEntity);
      }
   }

   // React on keyboard input.
   public void pressKey(int keyCode, boolean mask1, boolean mask2)
   {
      // Branches are tested in order and only the first match runs, so Ctrl+Shift+F must come
      // before Ctrl+F, and the Ctrl-only arrow keys exclude Shift.
      if (keyCode == KeyEvent.VK_F1) // Show Tooltip
      {
         if (selectedGroup != null)
         {
            String tip = "<html>" + CoreUtils.getExtendedToolTip(selectedGroup, 100) + "</html>";
            int x = selectedGroup.getViewportToolTipx(viewport, oldx);
            int y = selectedGroup.getViewportToolTipy(viewport, oldy);
            tooltip.show(x, y, tip);
         }
         else if (selectedEntities.size() > 0)
         {
            Entity entity = selectedEntities.get(0);
            String tip = "<html>" + CoreUtils.getExtendedToolTip(entity, 100) + "</html>";
            int x = viewport.transformXToViewport(entity.getGlobalCenterx());
            int y = viewport.transformYToViewport(entity.getGlobalCentery());
            tooltip.show(x, y, tip);
         }
         else if (selectedItems.size() > 0)
         {
            Item item = selectedItems.get(0);
            String tip = "<html>" + CoreUtils.getExtendedToolTip(item, 100) + "</html>";
            int x = viewport.transformXToViewport(item.getGlobalCenterx());
            int y = viewport.transformYToViewport(item.getGlobalCentery());
            tooltip.show(x, y, tip);
         }

         canvas.repaint();
      }
      else if (keyCode == KeyEvent.VK_F3) // Show Inspector
      {
         if (selectedGroup != null)
         {
            new InspectDialog(this, selectedGroup);
         }
         else if (selectedEntities.size() > 0)
         {
            new InspectDialog(this, selectedEntities.get(0));
         }
         else if (selectedItems.size() > 0)
         {
            new InspectDialog(this, selectedItems.get(0));
         }
      }
      else if (keyCode == KeyEvent.VK_F4) // Show Properties
      {
         if (selectedGroup != null)
         {
            GroupDialog dialog = new GroupDialog(this);
            dialog.setLocationRelativeTo(this);
            dialog.showDialog(core, selectedGroup.getName(), false);
         }
         else if (selectedEntities.size() > 0)
         {
            Entity selected = selectedEntities.get(0);
            EntityDialog dialog = selected.getDialog(this);
            dialog.setDefaultValues(editor.getDefaultEntity(selected));
            dialog.setLocationRelativeTo(this);
            dialog.show(selected, core, false);
         }
         else if (selectedItems.size() > 0)
         {
            Entity selected = selectedItems.get(0).getEntity();
            
            if (selected != null)
            {
               EntityDialog dialog = selected.getDialog(this);
               dialog.setLocationRelativeTo(this);
               dialog.show(selected, core, false);
            }
         }
      }   
      else if (keyCode == KeyEvent.VK_ENTER) // Show runtime dialog
      {
         if (selectedEntities.size() > 0)
         {
            Entity selected = selectedEntities.get(0);
            openRuntimeDialog(selected);
         }
         else if (selectedItems.size() > 0)
         {
            Entity selected = selectedItems.get(0).getEntity();
            
            if (selected != null)
            {
               openRuntimeDialog(selected);
            }
         }
      }
      else if (keyCode == KeyEvent.VK_F5) // Pause / Continue
      {
         resume();
      }
      else if (keyCode == KeyEvent.VK_F6) // Trigger entity
      {
         if (selectedEntities.size() > 0)
         {
            // Trigger and Escape changes go through addExternalEvent, so they run through the
            // core's external events rather than directly on the Swing thread.
            Entity _entity = selectedEntities.get(0);
            core.addExternalEvent(new Runnable()
            {
               public void run()
               {
                  _entity.triggerEntity();
               }
            });
         }
      }
      else if (keyCode == KeyEvent.VK_F11) // toggle linkview
      {
         core.toggleLinkView();
         refresh();
      }
      else if (keyCode == KeyEvent.VK_T && mask2) // toggle ghost view
      {
         core.toggleGhostView();
         refresh();
      }
      else if (keyCode == KeyEvent.VK_F12) // follow
      {
         // Following prefers the first selected item over the first entity; draw keeps centring on
         // it while it stays first.
         if (selectedItems.size() > 0)
         {
            focus = selectedItems.get(0);
         }
         else if (selectedEntities.size() > 0)
         {
            focus = selectedEntities.get(0);
         }

         canvas.repaint();
      }
      else if (keyCode == KeyEvent.VK_C && mask1) // copy item id to clipboard
      {
         String id = null;
         
         if (selectedItems.size() > 0)
         {
            // Ids are trimmed and joined with semicolons; items win over entities.
            id = selectedItems.stream().map(t -> t.getId().trim()).collect(Collectors.joining(";"));
         }
         else if (selectedEntities.size() > 0)
         {
            id = selectedEntities.stream().map(t -> t.getId().trim()).collect(Collectors.joining(";"));
         }
         
         if (id != null)
         {
            DialogUtils.copyAsTextToClipboard(id);
         }
      }
      else if (keyCode == KeyEvent.VK_A && mask1) // select all items in window
      {
         selectAllItemsWindow();
      }
      else if (keyCode == KeyEvent.VK_F && mask1 && mask2) // advanced find item/entity
      {
         new SearchDialog(this, core, false);
      }
      else if (keyCode == KeyEvent.VK_F && mask1) // find item/entity
      {
         find();
      }
      else if (keyCode == KeyEvent.VK_L && mask1 && mask2) // jump
      {
         jump();
      }
      else if (keyCode == KeyEvent.VK_S && mask1 && mask2) // dump runtime state
      {
         dumpRuntimeState();
      }
      else if (keyCode == KeyEvent.VK_LEFT && mask1 && mask2) // jump to previous entity
      {
         jumpToNextOrPreviousEntity(false);
      }
      else if (keyCode == KeyEvent.VK_RIGHT && mask1 && mask2) // jump to next entity
      {
         jumpToNextOrPreviousEntity(true);
      }
      else if (keyCode == KeyEvent.VK_UP && mask1 && !mask2) // move up page-wise
      {
         moveUp(true);
      }
      else if (keyCode == KeyEvent.VK_DOWN && mask1 && !mask2) // move down page-wise
      {
         moveDown(true);
      }
      else if (keyCode == KeyEvent.VK_LEFT && mask1 && !mask2) // move left page-wise
      {
         moveLeft(true);
      }
      else if (keyCode == KeyEvent.VK_RIGHT && mask1 && !mask2) // move right page-wise
      {
         moveRight(true);
      }
      else if (keyCode == KeyEvent.VK_SPACE)
      {
         // Space shows the render properties and wire frame until any key is released.
         renderInfos = viewport.getRenderPropreties(offscreenImage);
         core.setWireFrame(true);
         refresh();
      }
      else if ((keyCode >= KeyEvent.VK_0) && (keyCode <= KeyEvent.VK_9))
      {
         // Digit keys jump straight to layers 0 to 9; values beyond the layer list are ignored by
         // jump(int).
         jump(keyCode - KeyEvent.VK_0);
      }
      else if ((keyCode >= KeyEvent.VK_NUMPAD0) && (keyCode <= KeyEvent.VK_NUMPAD9))
      {
         jump(keyCode - KeyEvent.VK_NUMPAD0);
      }
      else if (keyCode == KeyEvent.VK_PLUS || keyCode == KeyEvent.VK_ADD)
      {
         // Plus and minus step one layer, bounded by 0 and the highest layer holding entities.
         if (layer < core.getHighestLayerWithEntities())
         {
            jump(layer + 1);
         }
      }
      else if (keyCode == KeyEvent.VK_MINUS || keyCode == KeyEvent.VK_SUBTRACT)
      {
         if (layer > 0)
         {
            jump(layer - 1);
         }
      }
      else if (keyCode == KeyEvent.VK_DELETE)
      {
         deleteSelectedItems();
      }
      else if (keyCode == KeyEvent.VK_PAGE_UP)
      {
         // Page keys move the speed combo selection, whose listener then changes the speed factor.
         if (comboSpeed.getSelectedIndex() < comboSpeed.getItemCount() - 1)
         {
            comboSpeed.setSelectedIndex(comboSpeed.getSelectedIndex() + 1);
         }
      }
      else if (keyCode == KeyEvent.VK_PAGE_DOWN)
      {
         if (comboSpeed.getSelectedIndex() > 0)
         {
            comboSpeed.setSelectedIndex(comboSpeed.getSelectedIndex() - 1);
         }
      }
      else if (keyCode == KeyEvent.VK_ESCAPE)
      {
         // Escape queues, for each selected entity, a toggle of its interrupt, or of its error
         // when it is not interruptable, followed by triggering it and its inputs, outputs and
         // observers.
         for (Entity selectedEntity: selectedEntities)
         {
            core.addExternalEvent(new Runnable()
            {
               public void run()
               {
                  if (selectedEntity instanceof IInterruptable)
                  {
                     ((IInterruptable) selectedEntity).switchInterrupt();
                  }
                  else
                  {
                     selectedEntity.switchError();
                  }
                  
                  selectedEntity.triggerEntity();
                  selectedEntity.triggerInputs();
                  selectedEntity.triggerOutputs();
                  selectedEntity.triggerObservers();
               }
            });
         }
      }
   }

   // Release Key
   public void releaseKey()
   {
      // Any key release ends the wire frame started by Space.
      core.setWireFrame(false);
      refresh();
   }

   public void selectAllItemsWindow()
   {
      // Replaces the item selection with all items of entities on the current layer that are
      // visible in the canvas rectangle; the entity selection is left as it was.
      selectedItems.clear();
      
      for (Entity entity : core.getEntities())
      {
         double minx = viewport.transformXToReal(0);
         double miny = viewport.transformYToReal(0);
         double maxx = viewport.transformXToReal(canvas.getWidth());
         double maxy = viewport.transformYToReal(canvas.getHeight());

         if (entity.visible(minx, miny, maxx, maxy))
         {
            if (entity.getLayer() == layer)
            {
               selectedItems.addAll(entity.getItems());
            }
         }
      }
      
      canvas.repaint();
   }
   
   public void deleteSelectedItems()
   {
      // Collects selected items plus all items of selected entities, with duplicates removed by
      // the set.
      Set<Item> items = new HashSet<Item>(selectedItems);
      
      selectedEntities.stream().forEach((e) -> items.addAll(e.getItems()));
      
      if (!items.isEmpty())
      {
         String message = items.size() == 1 ? "item " + items.iterator().next().getId() : "all " + items.size() + " items";
         final int confirmDelete = JOptionPane.showConfirmDialog(null, "Are you sure you want to destroy " + message + " ?", "Destroy Items", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

         if (confirmDelete == JOptionPane.YES_OPTION)
         {
            int confirmNotify;
            // The telegram question is asked only when some item belongs to an
            // IDeleteTelegramSender.
            Optional<Item> e = items.stream().filter(i -> i.getEntity() instanceof IDeleteTelegramSender).findAny();
            
            if (e.isPresent())
            {
               confirmNotify = JOptionPane.showConfirmDialog(null, "Send delete telegram" + (items.size() > 1 ? "s ?" : " ?"), "Notification", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            }
            else
            {
               confirmNotify = JOptionPane.NO_OPTION;
            }
            
            core.addExternalEvent(new Runnable()
            {
               public void run()
               {
                  // Runs as an external core event. Items whose entity is gone by then are
                  // skipped; the delete notification flag is set only around each item's output
                  // and reset afterwards.
                  for (Item item: items)
                  {
                     Entity entity = item.getEntity();
                     
                     if (entity == null)
                     {
                        continue;
                     }
                     
                     if (confirmNotify == JOptionPane.YES_OPTION && entity instanceof IDeleteTelegramSender)
                     {
                        ((IDeleteTelegramSender) entity).setDeleteNotification(true);
                     }
                     
                     if (entity.readyForExternalOutput(item))
                     {
                        core.logWarn(entity, "manual destroy of item " + item.getId());
                        entity.onOutput(null, item);
                     }
                     else
                     {
                        core.logWarn(entity, "unable to destroy item " + item.getId() + ": entity not ready for external output");
                     }
                     
                     if (entity instanceof IDeleteTelegramSender)
                     {
                        ((IDeleteTelegramSender) entity).setDeleteNotification(false);
                     }
                  }
               }
            });
            
            refresh();
         }
      }
   }

   public void find()
   {
      // Found entities and the members of the found group are merged without duplicates. Items are
      // focused last, so any found items become the final selection and the view follows them.
      DialogUtils.ConfirmResult result = DialogUtils.confirmItemOrEntityOrGroup(this, core);
      
      Set<Entity> entities = new HashSet<Entity>(result.entities);
      
      if (!StringUtils.isEmpty(result.groupName))
      {
         entities.addAll(core.getEntitiesInGroupRecursively(result.groupName));
      }
      
      focusEntities(new ArrayList<Entity>(entities));
      focusItems(result.items);
   }
   
   public void findItem()
   {
      Item item = DialogUtils.confirmItem(this, core);
      
      if (item != null)
      {
         focusItem(item);
      }
   }
   
   public void focusEntity(Entity entity)
   {
      // Jumps to the entity's layer, selects only it and centres on its position.
      jump(entity.getLayer());
      setSelection(entity);
      viewport.focus(entity.getPosx(), entity.getPosy());
      canvas.repaint();
   }

   public void focusEntities(final List<Entity> entities)
   {
      if (!entities.isEmpty())
      {
         // Counts the entities per layer. The sort puts the layer holding the most of them
         // first; on equal counts the current layer wins, since false orders before true. Example:
         // 3 on layer 1 and 3 on the current layer 2 gives layer 2.
         Map<Integer, Integer> layersMap = new HashMap<Integer, Integer>();
         
         for (Entity entity: entities)
         {
            Integer count = layersMap.get(entity.getLayer());
            layersMap.put(entity.getLayer(), count == null ? 1 : count + 1);
         }
         
         List<Integer> layers = new ArrayList<Integer>(layersMap.keySet());

         Collections.sort(layers, new Comparator<Integer>()
         {
            @Override
            public int compare(Integer o1, Integer o2)
            {
               return new CompareToBuilder().append(layersMap.get(o2), layersMap.get(o1))
                                            .append(o1 != layer, o2 != layer)
                                            .toComparison();
            }
         });
         
         // The winning layer is shown first so the fit uses the layer that holds most of the
         // entities.
         jump(layers.get(0));
         viewport.fit(entities, layer);
         canvas.repaint();
         setSelection(entities);
         canvas.repaint();
      }
   }

   public void focusItem(Item item)
   {
      // Selects the item and centres on its global centre after moving to its entity's layer.
      jump(item.getEntity().getLayer());
      setSelection(item);
      double x = item.getGlobalCenterx();
      double y = item.getGlobalCentery();
      viewport.focus(x, y);
      canvas.repaint();
   }
   
   public void focusItems(List<Item> items)
   {
      if (!items.isEmpty())
      {
         // The layer stays unchanged if any item's entity is on it; otherwise the first item's
         // layer is used.
         if (!items.stream().filter(i -> i.getEntity().getLayer() == layer).findAny().isPresent())
         {
            jump(items.get(0).getEntity().getLayer());
         }

         viewport.fit(items.stream().map(i -> i.getEntity()).collect(Collectors.toList()), layer);
         canvas.repaint();
         setSelectionItems(items);
         canvas.repaint();
      }
   }
   
   public void jump()
   {
      JComboBox<String> layerInput = new JComboBox<String>();
      
      DialogUtils.enableAutoCompletion(layerInput);
      DialogUtils.enableAutoFocus(layerInput);
      
      // Combo entries are the layer names when layer 0's name starts with a digit, otherwise
      // "index - name". Example: a layer 0 named "Floor" is listed as "0 - Floor".
      boolean startsWithNumeric = core.getLayerName(0).matches("[0-9].*");

      for (int i=0; i<=core.getHighestLayerWithEntities(); i++)
      {
         if (startsWithNumeric)
         {
            layerInput.addItem(core.getLayerName(i));
         }
         else
         {
            layerInput.addItem(String.format("%d - %s", i, core.getLayerName(i)));
         }
      }
      
      layerInput.setSelectedIndex(layer);
      
      int result = JOptionPane.showConfirmDialog(this, layerInput, "View Layer...", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
      
      if (result == JOptionPane.OK_OPTION)
      {
         // Combo position equals the layer number because entries were added from 0 upward.
         jump(layerInput.getSelectedIndex());
      }
      
      canvas.repaint();
   }

   public void jump(int newLayer)
   {
      // Layers outside the combo's range are ignored; a valid jump also drops the point of view.
      if (newLayer >= 0 && newLayer < comboLayer.getItemCount())
      {
         layer = newLayer;
         pointOfView = null;
         comboLayer.updateSelectedItem();
      }
   }

   // Open dialog
   public void openRuntimeDialog(Entity entity)
   {
      // Entities without a runtime dialog get an info message; opened dialogs are tracked for
      // closing and for recording on exit.
      EntityRuntimeDialog dialog = entity.getRuntimeDialog(this);

      if (dialog != null)
      {
         dialog.setLocationRelativeTo(this);
         dialog.show(this, entity);
         runtimeDialogs.add(dialog);
      }
      else
      {
         JOptionPane.showMessageDialog(this, "This entity has no runtime properties", "Info", JOptionPane.INFORMATION_MESSAGE);
      }
   }

   public void closeRuntimeDialog(EntityRuntimeDialog dialog)
   {
      // Removes the dialog from the tracked set so it is neither recorded nor closed on exit.
      runtimeDialogs.remove(dialog);
   }

   // Zoom and Move
   public void zoomIn(Point p)
   {
      // Every zoom and move clears the point of view, since the view no longer matches it.
      viewport.zoomIn(p);
      clearSelectedPointOfView();
      refresh();
   }

   public void zoomOut(Point p)
   {
      viewport.zoomOut(p);
      clearSelectedPointOfView();
      refresh();
   }

   public void zoomDetail()
   {
      zoomDetail(null);
   }

   public void zoomDetail(Point p)
   {
      viewport.toggleDetailsScale(core.getDetailsScale(), p);
      clearSelectedPointOfView();
      refresh();
   }

   public void moveLeft(boolean page)
   {
      // Steps are 25 pixels, or half the canvas for page moves. Example: an 800-pixel-wide canvas
      // moves 400 pixels.
      if (page)
         viewport.translate(-canvas.getWidth() / 2, 0);
      else
         viewport.translate(-25, 0);

      clearSelectedPointOfView();
      refresh();
   }

   public void moveRight(boolean page)
   {
      if (page) 
         viewport.translate(canvas.getWidth() / 2, 0);
      else
         viewport.translate(+25, 0);
      
      clearSelectedPointOfView();
      refresh();
   }

   public void moveUp(boolean page)
   {
      if (page)
         viewport.translate(0, -canvas.getHeight() / 2);
      else
         viewport.translate(0, -25);
      
      clearSelectedPointOfView();
      refresh();
   }

   public void moveDown(boolean page)
   {
      if (page)
         viewport.translate(0, canvas.getHeight() / 2);
      else
         viewport.translate(0, 25);
      
      clearSelectedPointOfView();
      refresh();
   }

   public void fit()
   {
      // Fits every entity of the core on the current layer into the view.
      viewport.fit(core.getEntities(), layer);
      clearSelectedPointOfView();
      refresh();
   }
   
   public static List<EntityRuntimeDialog> getActiveRuntimeDialogsFor(Class<? extends EntityRuntimeDialog> clazz)
   {
      List<EntityRuntimeDialog> result = new ArrayList<EntityRuntimeDialog>();
      // Searches the current frame's dialogs for showing dialogs of the given class; a dialog that
      // throws while being checked is skipped.
      Animation animation = Animation.getCurrentInstance();
   
      if (animation != null)
      {
         Set<EntityRuntimeDialog> dialogs = animation.getRuntimeDialogs();
         
         for (EntityRuntimeDialog dialog: dialogs)
         {
            try
            {
               if (dialog.isShowing() && clazz.isInstance(dialog))
               {
                  result.add(dialog);
               }
            }
            catch (Exception e)
            {
               continue;
            }
         }
      }
      
      return result;
   }

   public static List<EntityRuntimeDialog> getActiveRuntimeDialogsFor(Entity entity)
   {
      // Same search, matching dialogs by the identity of their entity.
      List<EntityRuntimeDialog> result = new ArrayList<EntityRuntimeDialog>();
      Animation animation = Animation.getCurrentInstance();
   
      if (animation != null)
      {
         Set<EntityRuntimeDialog> dialogs = animation.getRuntimeDialogs();
         
         for (EntityRuntimeDialog dialog: dialogs)
         {
            try
            {
               if (dialog.isShowing() && dialog.getEntity() == entity)
               {
                  result.add(dialog);
               }
            }
            catch (Exception e)
            {
               continue;
            }
         }
      }
      
      return result;
   }
   
   /**
    * Updates the speed factor of the animation run and selects the matching
    * entry of the speed combo box.
    * @param speed 	speed factor
    */
   public void updateSpeed(double speed) 
   {
      setSpeedfactor(speed);

      // The combo index is the truncated base-2 log plus 2; out-of-range results keep the combo as
      // is while the factor still changes. Example: 1 gives 2, 0.5 gives 1, 3 gives 1 + 2 = 3.
      int index = (int) (Math.log(speed) / Math.log(2)) + 2;
      
      if (index >= 0 && index < comboSpeed.getItemCount())
      {
         comboSpeed.setSelectedIndex(index);
      }
   }
   
   @Override
   public Core getCore() 
   {
      return core;
   }

   public void setCore(Core core) 
   {
      this.core = core;
   }

   @Override
   public int getLayer() 
   {
      return layer;
   }

   public void setLayer(int layer) 
   {
      this.layer = layer;
   }

   @Override
   public String getPointOfView()
   {
      return pointOfView;
   }

   @Override
   public void setPointOfView(String pointOfView)
   {
      this.pointOfView = pointOfView;
   }

   public int getOldx()
   {
      return oldx;
   }

   public void setOldx(int oldx) 
   {
      this.oldx = oldx;
   }

   public int getOldy() 
   {
      return oldy;
   }

   public void setOldy(int oldy) 
   {
      this.oldy = oldy;
   }

   public boolean isDragging()
   {
      return dragging;
   }

   public void setDragging(boolean dragging) 
   {
      this.dragging = dragging;
   }

   public boolean isForceRender()
   {
      return forceRender;
   }

   public void setForceRender(boolean forceRender)
   {
      this.forceRender = forceRender;
   }

   public boolean isInterrupted() 
   {
      return interrupted;
   }

   public void setInterrupted(boolean interrupted)
   {
      // Setting this alone neither stops the timer nor clears the core's running flag; pause()
      // does both.
      this.interrupted = interrupted;
   }

   public double getSpeedfactor() 
   {
      return speedfactor;
   }

   public void setSpeedfactor(double speedfactor) 
   {
      this.speedfactor = speedfactor;
   }

   public List<Entity> getSelectedEntities() 
   {
      return selectedEntities;
   }

   public void setSelectedEntities(List<Entity> selectedEntities) 
   {
      // Replaces the list object; the drawing, popup and user function calls then use the new
      // list.
      this.selectedEntities = selectedEntities;
   }

   public List<Item> getSelectedItems() 
   {
      return selectedItems;
   }

   public void setSelectedItems(List<Item> selectedItems) 
   {
      this.selectedItems = selectedItems;
   }

   public Editor getEditor() 
   {
      return editor;
   }

   public void setEditor(Editor editor)
   {
      this.editor = editor;
   }

   public List<SideWindow> getViews() 
   {
      return views;
   }

   public void setViews(List<SideWindow> views) 
   {
      this.views = views;
   }

   public Set<EntityRuntimeDialog> getRuntimeDialogs() 
   {
      return runtimeDialogs;
   }

   public void setRuntimeDialogs(Set<EntityRuntimeDialog> runtimeDialogs) 
   {
      this.runtimeDialogs = runtimeDialogs;
   }

   public List<EventHook> getRegisteredHooks() 
   {
      return registeredHooks;
   }

   public void setRegisteredHooks(List<EventHook> registeredHooks) 
   {
      this.registeredHooks = registeredHooks;
   }

   public PaintBox getCanvas() 
   {
      return canvas;
   }

   public void setCanvas(PaintBox canvas) 
   {
      this.canvas = canvas;
   }

   public Viewport getViewport() 
   {
      return viewport;
   }

   public void setViewport(Viewport viewport)
   {
      this.viewport = viewport;
   }

   public Icon getPlayIcon() 
   {
      return playIcon;
   }

   public void setPlayIcon(Icon playIcon) 
   {
      this.playIcon = playIcon;
   }

   public Icon getPauseIcon() 
   {
      return pauseIcon;
   }

   public void setPauseIcon(Icon pauseIcon) 
   {
      this.pauseIcon = pauseIcon;
   }

   public JTextField getStatus1() 
   {
      return status1;
   }

   public void setStatus1(JTextField status1) 
   {
      this.status1 = status1;
   }

   public JTextField getStatus2() 
   {
      return status2;
   }

   public void setStatus2(JTextField status2) 
   {
      this.status2 = status2;
   }

   public JTextField getStatus3() 
   {
      return status3;
   }

   public void setStatus3(JTextField status3) 
   {
      this.status3 = status3;
   }

   public JTextField getStatus4() 
   {
      return status4;
   }

   public void setStatus4(JTextField status4) 
   {
      this.status4 = status4;
   }

   public JComboBox<String> getComboSpeed() 
   {
      return comboSpeed;
   }

   public void setComboSpeed(JComboBox<String> comboSpeed) 
   {
      this.comboSpeed = comboSpeed;
   }

   public Tooltip getTooltip() 
   {
      return tooltip;
   }

   public void setTooltip(Tooltip tooltip) 
   {
      this.tooltip = tooltip;
   }

   public JMenu getUserFunctionsMenu() 
   {
      return userFunctionsMenu;
   }

   public void setUserFunctionsMenu(JMenu userFunctionsMenu) 
   {
      this.userFunctionsMenu = userFunctionsMenu;
   }

   public VolatileImage getOffscreenImage() 
   {
      return offscreenImage;
   }

   public void setOffscreenImage(VolatileImage offscreenImage) 
   {
      this.offscreenImage = offscreenImage;
   }

   public Object getFocus()
   {
      return focus;
   }

   public void setFocus(Object focus)
   {
      this.focus = focus;
   }

   public Thread getScheduler() 
   {
      return scheduler;
   }

   public void setScheduler(Thread scheduler) 
   {
      this.scheduler = scheduler;
   }

   public JPopupMenu getPopup() 
   {
      return popup;
   }

   public void setPopup(JPopupMenu popup) 
   {
      this.popup = popup;
   }

   public AbstractAction getActionZoomIn() 
   {
      return actionZoomIn;
   }

   public void setActionZoomIn(AbstractAction actionZoomIn) 
   {
      this.actionZoomIn = actionZoomIn;
   }

   public AbstractAction getActionZoomOut() 
   {
      return actionZoomOut;
   }

   public void setActionZoomOut(AbstractAction actionZoomOut) 
   {
      this.actionZoomOut = actionZoomOut;
   }

   public AbstractAction getActionMoveLeft()
   {
      return actionMoveLeft;
   }

   public void setActionMoveLeft(AbstractAction actionMoveLeft)
   {
      this.actionMoveLeft = actionMoveLeft;
   }

   public AbstractAction getActionMoveRight() 
   {
      return actionMoveRight;
   }

   public void setActionMoveRight(AbstractAction actionMoveRight) 
   {
      this.actionMoveRight = actionMoveRight;
   }

   public AbstractAction getActionMoveUp() 
   {
      return actionMoveUp;
   }

   public void setActionMoveUp(AbstractAction actionMoveUp)
   {
      this.actionMoveUp = actionMoveUp;
   }

   public AbstractAction getActionMoveDown()
   {
      return actionMoveDown;
   }

   public void setActionMoveDown(AbstractAction actionMoveDown) 
   {
      this.actionMoveDown = actionMoveDown;
   }

   public AbstractAction getActionFit() 
   {
      return actionFit;
   }

   public void setActionFit(AbstractAction actionFit) 
   {
      this.actionFit = actionFit;
   }

   public AbstractAction getActionResume() 
   {
      return actionResume;
   }

   public void setActionResume(AbstractAction actionResume) 
   {
      this.actionResume = actionResume;
   }

   public AbstractAction getActionReset() 
   {
      return actionReset;
   }

   public void setActionReset(AbstractAction actionReset)
   {
      this.actionReset = actionReset;
   }

   public AbstractAction getActionShowLog() 
   {
      return actionShowLog;
   }

   public void setActionShowLog(AbstractAction actionShowLog)
   {
      this.actionShowLog = actionShowLog;
   }

   public AbstractAction getActionSettings() 
   {
      return actionSettings;
   }

   public void setActionSettings(AbstractAction actionSettings) 
   {
      this.actionSettings = actionSettings;
   }

   public AbstractAction getActionConsole() 
   {
      return actionConsole;
   }

   public void setActionConsole(AbstractAction actionConsole)
   {
      this.actionConsole = actionConsole;
   }

   public AbstractAction getActionSideView() 
   {
      return actionSideView;
   }

   public void setActionSideView(AbstractAction actionSideView) 
   {
      this.actionSideView = actionSideView;
   }

   public AbstractAction getActionItems() 
   {
      return actionItems;
   }

   public void setActionItems(AbstractAction actionItems)
   {
      this.actionItems = actionItems;
   }
   
   public AbstractAction getActionResetLastError()
   {
      return actionResetLastError;
   }

   public void setActionResetLastError(AbstractAction actionResetLastError)
   {
      this.actionResetLastError = actionResetLastError;
   }
   
   public List<Pair<String, Double>> getSpeedFactors()
   {
      return speedFactors;
   }

   public boolean isRuntimeStateOff()
   {
      return runtimeStateOff;
   }

   public void setRuntimeStateOff(boolean runtimeStateOff)
   {
      // The save and restore buttons follow this flag; the exit dialog reads it when building its
      // options.
      this.runtimeStateOff = runtimeStateOff;
      actionSave.setEnabled(!runtimeStateOff);
      actionOpen.setEnabled(!runtimeStateOff);
   }
   
   static private Animation currentInstance = null;
   
   /**
    * @return reference to the current Animation instance
    */
   public static Animation getCurrentInstance()
   {
      return currentInstance;
   }

   public static void setEnteringRuntimeMode(boolean value)
   {
      enteringRuntimeMode = value;
   }
   
   public static void setExitingRuntimeMode(boolean value)
   {
      exitingRuntimeMode = value;
   }

   public static boolean isEnteringRuntimeMode()
   {
      return enteringRuntimeMode;
   }
   
   public static boolean isExitingRuntimeMode()
   {
      return exitingRuntimeMode;
   }
   
   public static void pauseRuntimeMode()
   {
      // Pauses only a running frame, so a paused one is left as it is.
      if (currentInstance != null && !currentInstance.isInterrupted())
      {
         currentInstance.pause();
      }
   }
}
