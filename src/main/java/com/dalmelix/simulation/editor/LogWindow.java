/*
 * A modeless dialog that shows the tail of four fixed log files, the core's event queue and any
 * extra log files registered with the current Editor, each in its own tab. The constructor builds
 * the tabs, buttons and a one-second Swing timer, then calls refresh() once and shows itself.
 * refresh() starts one SwingWorker per view: the file read or event snapshot runs in the
 * background, and the widget is rewritten in done() on the event thread. clear() truncates the
 * selected fixed files and then refreshes. The timer, the Close button and the window-closing
 * listener share the timer field, and each of those two close paths stops the timer.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.FileUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;

public class LogWindow extends JDialog
{
  private static final long serialVersionUID = 1L;  
  
  /**
   * Base directory for all log paths, read from a JVM system property with "log" as the default,
   * so the four file paths below are fixed once the class is loaded.
   */
  public static final String LOG_DIR = System.getProperty("com.obtedor.acx4.mfs.logging.directory", "log");
  public static final String LOG_FILE_ANTSIM = LOG_DIR + "/antsim/antsim.log";
  public static final String LOG_FILE_TELEGRAMS = LOG_DIR + "/antsim/telegram.log";
  public static final String LOG_FILE_ITEM = LOG_DIR + "/antsim/item.log";
  public static final String LOG_FILE_ERROR = LOG_DIR + "/antsim/error.log";
  /**
   * Maximum number of lines handed to reverseReadFile for each file view.
   */
  public static final int LOG_SIZE = 1000;   
  
  // -------------------------------------------------------------------------  
  
  protected JTabbedPane tabbedPane; 
  protected JComponent logo;
  protected HighlightedTextWidget textResult;     // shows data of antsim.log
  protected HighlightedTextWidget textTelegrams;  // shows data of telegram.log
  protected HighlightedTextWidget textItem;       // shows data of item.log
  protected HighlightedTextWidget textError;      // shows data of error.log
  protected HighlightedTextWidget textEventQueue; // shows event queue
  /**
   * Widgets for the registered extra log files, keyed by the same names as
   * Editor.getRegisteredLogFiles(); refresh() finds each target widget here by key.
   */
  protected Map<String, HighlightedTextWidget> logFileViews;
  protected JCheckBox autoRefresh;
  protected Timer timer;
  protected Core core;
  
  /**
   * Bounds saved before the dialog was enlarged; null means the dialog is at normal size, and
   * resize() uses it as its toggle state.
   */
  protected Rectangle oldBounds;
  protected Rectangle newBounds;

  public LogWindow(JFrame parent, Core core)
  {
    // The false argument makes the dialog modeless, so the main frame stays usable while the log
    // is open.
    super(parent, false);

    this.core = core;
    setIconImage(DialogUtils.createIcon("icon.png").getImage());
    setLayout(new BorderLayout());
    setTitle("antsim Log");
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setSize(800, 600);
    setLocationRelativeTo(parent);
    
    oldBounds = null;
    newBounds = null;
    
    // Buttons of the dialog
    JButton clearButton = new JButton("Clear");
    clearButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent arg0)
      {
        clear();
      }
    });
    
    JButton refreshButton = new JButton("Refresh");
    refreshButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent arg0)
      {
        refresh();
      }
    });
    
    JButton closeButton = new JButton("Close");
    closeButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // The timer is stopped before disposing; otherwise its tick would keep calling refresh()
        // on a disposed dialog.
        timer.stop();
        setVisible(false);
        dispose();
      }
    });

    // Auto-refresh
    autoRefresh = new JCheckBox("Auto-Refresh");
    autoRefresh.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // Stop then start restarts the timer so the next tick comes a full second after the box is
        // ticked; unticking only stops it.
        if (autoRefresh.isSelected())
        {
          timer.stop();
          timer.start();
        }
        else
        {
          timer.stop();
        }
      }
    });
    
    // timer for auto-refresh
    timer = new Timer(1000, new ActionListener()
    {
      // The selection is checked again on each tick, so a tick already queued after unticking does
      // no refresh.
      public void actionPerformed(ActionEvent evt)
      {
        if (autoRefresh.isSelected())
        {
          refresh();
        }
      }
    });
    
    // The system close button disposes the dialog through DISPOSE_ON_CLOSE, which bypasses the
    // Close button, so the timer is stopped here as well.
    this.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        timer.stop();
      }
    });
    
    // listener for bigger dialog size
    MouseAdapter mouseAdapter = new MouseAdapter()
    { 
      public void mouseClicked(MouseEvent e)
      {
        // Only double clicks count; a single click on a tab header still just switches tabs.
        if (e.getClickCount() >= 2)
          resize();
      }
    };
    
    // creation of text fields
    textResult = new HighlightedTextWidget(true);
    textResult.setFileName(LOG_FILE_ANTSIM);
    
    textTelegrams = new HighlightedTextWidget(true);
    textTelegrams.setFileName(LOG_FILE_TELEGRAMS);
    
    textItem = new HighlightedTextWidget();
    textItem.setFileName(LOG_FILE_ITEM);
    
    textError = new HighlightedTextWidget(true);
    textError.setFileName(LOG_FILE_ERROR);
    
    // The event-queue widget gets no file name; its text comes from the core's event list in
    // refresh().
    textEventQueue = new HighlightedTextWidget(true);
    
    // tabbed pane
    tabbedPane = new JTabbedPane();
    tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    // Tab order matters: clear() maps selected indexes 0 to 3 to these four files in this order,
    // and index 4 onwards (event queue and extra files) preselects no file.
    tabbedPane.addTab("antsim.log", textResult);
    tabbedPane.addTab("telegram.log", textTelegrams);
    tabbedPane.addTab("item.log", textItem);
    tabbedPane.addTab("error.log", textError);    
    tabbedPane.addTab("event queue", textEventQueue);
    tabbedPane.addMouseListener(mouseAdapter);
    
    // One widget and tab is created for each registered log file at construction time; files
    // registered later get no tab.
    this.logFileViews = new TreeMap<>();
    Editor editor = Editor.getCurrentInstance();
    Map<String, String> logFiles = editor.getRegisteredLogFiles();    
    for (String key : logFiles.keySet())
    {      
      HighlightedTextWidget widget = new HighlightedTextWidget();
      logFileViews.put(key, widget);      
      tabbedPane.addTab(key, widget);
    }
    
    // button panels
    JPanel rightPanel = new JPanel();
    rightPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    rightPanel.add(autoRefresh);
    rightPanel.add(refreshButton);
    rightPanel.add(closeButton);
    rightPanel.addMouseListener(mouseAdapter);
    
    JPanel leftPanel = new JPanel();
    leftPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    leftPanel.add(clearButton);
    
    JPanel parentPanel = new JPanel();
    parentPanel.setLayout(new BorderLayout());
    parentPanel.add(rightPanel, BorderLayout.CENTER);
    parentPanel.add(leftPanel, BorderLayout.WEST);
    
    this.logo = DialogUtils.createLogoBar();
    logo.addMouseListener(mouseAdapter);
    
    // add components to dialog with layout
    getContentPane().add(logo, BorderLayout.NORTH);    
    getContentPane().add(tabbedPane, BorderLayout.CENTER);    
    getContentPane().add(parentPanel, BorderLayout.SOUTH);
        
    // The first refresh runs before the dialog is shown, so the background reads can already be
    // running; the formatter field is ready here because field initializers run before the
    // constructor body.
    refresh();
    
    // The constructor shows the dialog itself, so callers only need to create it.
    setVisible(true);
  }
  
  
  /**
   * Toggles between the normal size and the effective screen bounds: the first call saves the
   * current bounds and enlarges, the next call restores the saved bounds and resets both fields to
   * null.
   */
  public void resize()
  {
    if (oldBounds == null)
    {
      oldBounds = this.getBounds();
      newBounds = DialogUtils.getEffectiveScreenBounds(this);
      this.setBounds(newBounds);
    }
    else
    {
      this.setBounds(oldBounds);
      oldBounds = null;
      newBounds = null;
    }
  }
  
  
  /**
   *  Dialog to choose which log-files shall be cleared.
   */    
  public void clear()
  {
    try
    {
    	// components for the gui
      JCheckBox fileResult = new JCheckBox();
      JCheckBox fileTelegrams = new JCheckBox();
      JCheckBox fileItem = new JCheckBox();
      JCheckBox fileError = new JCheckBox();
    		
      // GUI to choose from
    
      int i = tabbedPane.getSelectedIndex();      
      // Only the checkbox for the currently shown log tab starts ticked; for example, with
      // telegram.log open (index 1) only that file is preselected.
      fileResult.setSelected(i == 0);
      fileTelegrams.setSelected(i == 1);
      fileItem.setSelected(i == 2);
      fileError.setSelected(i == 3);
      
      JPanel panel = new JPanel();
      panel.setLayout(new GridLayout(4, 1, 5, 5));
      panel.add(DialogUtils.createLabelledComponent(LOG_FILE_ANTSIM + ":", fileResult, 100, 50));
      panel.add(DialogUtils.createLabelledComponent(LOG_FILE_TELEGRAMS + ":", fileTelegrams, 100, 50));
      panel.add(DialogUtils.createLabelledComponent(LOG_FILE_ITEM + ":", fileItem, 100, 50));
      panel.add(DialogUtils.createLabelledComponent(LOG_FILE_ERROR + ":", fileError, 100, 50));
      
      // The dialog only decides which files get truncated; on Cancel nothing is cleared, but the
      // views are still refreshed below.
      int result = JOptionPane.showConfirmDialog(this, panel, "Clear", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
      
      if (result == JOptionPane.OK_OPTION)
      {
      	// Clear selected files
      	synchronized (this.core.getMutex())
      	{
		      // Files are truncated while holding the core mutex, the same lock refresh() takes
		      // for the event-queue snapshot.
		      if (fileResult.isSelected())
		      {
		      	FileUtils.clearFile(LOG_FILE_ANTSIM);
		      }
		      
		      if (fileTelegrams.isSelected())
		      {
		      	FileUtils.clearFile(LOG_FILE_TELEGRAMS);
		      }
		      
		      if (fileItem.isSelected())
		      {
		      	FileUtils.clearFile(LOG_FILE_ITEM);
		      }
		
		      if (fileError.isSelected())
		      {
		      	FileUtils.clearFile(LOG_FILE_ERROR);
		      }
      	}						
      }
      
      // Runs on both OK and Cancel so the views match the file contents afterwards; an exception
      // from clearing or refreshing is reported by the error dialog below.
      refresh();
    }     
    catch (Exception ex)
    {
    	// could not clear file
    	DialogUtils.showError("Unable to clear log file(s): " + ex.toString(), this);
    }
    
  }
  
  /**
   * Starts one independent SwingWorker per view, so the tabs may finish updating in any order;
   * each worker reads in the background and touches its widget only on the event thread.
   */
  public void refresh()
  {
    // prepare text to be displayed in Result
    new SwingWorker<List<String>,Void>()
    {
      // Runs off the event thread; the widget update for a read failure is therefore posted with
      // invokeLater rather than set directly.
      protected synchronized List<String> doInBackground() 
      {
        try
        {          
          return FileUtils.reverseReadFile(LOG_FILE_ANTSIM, LOG_SIZE);
        }
        catch(Exception ex)
        {
          // processing failed
          SwingUtilities.invokeLater(() -> {
            textResult.setText("Error while reading log file: " + ex.toString());
            textResult.highlight();
          });
          // Returning null tells done() to leave the posted error text in place instead of
          // overwriting it.
          return null;
        }
      }
      
      protected synchronized void done() 
      {
        try
        {     
          // get() rethrows any exception from the background step; such failures land in the catch
          // below and are shown in the widget.
          List<String> lines = get();
          if (lines != null)
          {
            textResult.setText("");
            for (String line : lines)
              textResult.append(line + "\n");
            textResult.highlight();
            
            // Only the first fixed log view stamps the dialog title, with the time of the last
            // successful reload as hours, minutes and seconds.
            setTitle("antsim Log - " + formatter.format(new Date()));
          }
        } 
        catch(Exception ex)
        {
          // updating gui failed
          textResult.setText("Error while showing log file: " + ex.toString());
          textResult.highlight();
        }
      }
    }.execute();
    
    // prepare text to be displayed in Telegram
    new SwingWorker<List<String>,Void>()
    {
      protected synchronized List<String> doInBackground() 
      {
        try
        {
          return FileUtils.reverseReadFile(LOG_FILE_TELEGRAMS, LOG_SIZE);
        }
        catch(Exception ex)
        {
          // processing failed
          SwingUtilities.invokeLater(() -> {
            textTelegrams.setText("Error while reading log file: " + ex.toString());
            textTelegrams.highlight();
          });
          return null;
        }
      }
      
      protected synchronized void done() 
      {
        try
        {     
          List<String> lines = get();
          if (lines != null)
          {
            textTelegrams.setText("");
            for (String line : lines)
              textTelegrams.append(line + "\n");
            textTelegrams.highlight();
          }
        } 
        catch(Exception ex)
        {
          // updating gui failed
          textTelegrams.setText("Error while showing log file: " + ex.toString());
          textTelegrams.highlight();
        }
      }
    }.execute();
    
    // prepare event queue
    new SwingWorker<List<Event>,Void>()
    {
      protected synchronized List<Event> doInBackground() 
      {
        try
        {
          // The event list is copied under the core mutex so it is not read while another thread
          // holding that lock changes the queue.
          synchronized (core.getMutex())
          { 
            return core.getSortedEventList();
          }
        }
        catch(Exception ex)
        {
          // processing failed
          SwingUtilities.invokeLater(() -> {
            textEventQueue.setText("Error while reading event queue: " + ex.toString());
            textEventQueue.highlight();
          });
          return null;
        }
      }
      
      protected synchronized void done() 
      {
        try
        {     
          // Each event is shown using its toString() form, one per line.
          List<Event> events = get();
          if (events != null)
          {
            textEventQueue.setText("");
            for (Event event : events)
              textEventQueue.append(event + "\n");            
            textEventQueue.highlight();
          }
        } 
        catch(Exception ex)
        {
          // updating gui failed
          textEventQueue.setText("Error while showing event queue: " + ex.toString());
          textEventQueue.highlight();
        }
      }
    }.execute();

    // prepare text to be displayed in Item
    new SwingWorker<List<String>,Void>()
    {
      protected synchronized List<String> doInBackground() 
      {
        try
        {
          
          return FileUtils.reverseReadFile(LOG_FILE_ITEM, LOG_SIZE);
        }
        catch(Exception ex)
        {
          // processing failed
          SwingUtilities.invokeLater(() -> {
            textItem.setText("Error while reading log file: " + ex.toString());
            textItem.highlight();
          });
          return null;
        }
      }
      
      protected synchronized void done() 
      {
        try
        {     
          List<String> lines = get();
          if (lines != null)
          {
            textItem.setText("");
            for (String line : lines)
              textItem.append(line + "\n");
            textItem.highlight();
          }
        } 
        catch(Exception ex)
        {
          // updating gui failed
          textItem.setText("Error while showing log file: " + ex.toString());
          textItem.highlight();
        }
      }
    }.execute();

    // prepare text to be displayed in Error
    new SwingWorker<List<String>,Void>()
    {
      protected synchronized List<String> doInBackground() 
      {
        try
        {          
          return FileUtils.reverseReadFile(LOG_FILE_ERROR, LOG_SIZE);
        }
        catch(Exception ex)
        {
          // processing failed
          SwingUtilities.invokeLater(() -> {
            textError.setText("Error while reading log file: " + ex.toString());
            textError.highlight();
          });
          return null;
        }
      }
      
      protected synchronized void done() 
      {
        try
        {     
          List<String> lines = get();
          if (lines != null)
          {
            textError.setText("");
            for (String line : lines)
              textError.append(line + "\n");
            textError.highlight();
          }
        } 
        catch(Exception ex)
        {
          // updating gui failed
          textError.setText("Error while showing log file: " + ex.toString());
          textError.highlight();
        }
      }
    }.execute();    
    
    // prepare text to be displayed in the generic log files tabs
    final Map<String, String> logFiles = Editor.getCurrentInstance().getRegisteredLogFiles();
    // The registered files are fetched again here; each key selects both the file path and the
    // matching widget created in the constructor.
    for (String key : logFiles.keySet())
    {
      // Made final so the anonymous worker below can capture it.
      final HighlightedTextWidget widget = this.logFileViews.get(key);
      new SwingWorker<List<String>,Void>()
      {
        protected synchronized List<String> doInBackground() 
        {
          try
          {
            
            return FileUtils.reverseReadFile(logFiles.get(key), LOG_SIZE);
          }
          catch(Exception ex)
          {
            // processing failed
            SwingUtilities.invokeLater(() -> {
              widget.setText("Error while reading log file: " + ex.toString());
              widget.highlight();
            });
            return null;
          }
        }
        
        protected synchronized void done() 
        {
          try
          {     
            List<String> lines = get();
            if (lines != null)
            {
              widget.setText("");
              for (String line : lines)
                widget.append(line + "\n");
              widget.highlight();
            }
          } 
          catch(Exception ex)
          {
            // updating gui failed
            widget.setText("Error while showing log file: " + ex.toString());
            widget.highlight();
          }
        }
      }.execute();
    }
    
  }
  

	/**
	 * Plain accessors for the dialog's components and state; replacing a component through a
	 * setter does not change what the dialog already shows.
	 */
	public JTabbedPane getTabbedPane()
  {
	  return tabbedPane;
  }


	public void setTabbedPane(JTabbedPane tabbedPane)
  {
	  this.tabbedPane = tabbedPane;
  }


	public HighlightedTextWidget getTextResult()
  {
	  return textResult;
  }


	public void setTextResult(HighlightedTextWidget textResult)
  {
	  this.textResult = textResult;
  }


	public HighlightedTextWidget getTextTelegrams()
  {
	  return textTelegrams;
  }


	public void setTextTelegrams(HighlightedTextWidget textTelegrams)
  {
	  this.textTelegrams = textTelegrams;
  }


	public HighlightedTextWidget getTextItem()
  {
	  return textItem;
  }


	public void setTextItem(HighlightedTextWidget textItem)
  {
	  this.textItem = textItem;
  }


	public HighlightedTextWidget getTextError()
  {
	  return textError;
  }


	public void setTextError(HighlightedTextWidget textError)
  {
	  this.textError = textError;
  }


	public HighlightedTextWidget getTextEventQueue()
  {
	  return textEventQueue;
  }


	public void setTextEventQueue(HighlightedTextWidget textEventQueue)
  {
	  this.textEventQueue = textEventQueue;
  }


	public Map<String, HighlightedTextWidget> getLogFileViews()
  {
	  return logFileViews;
  }


	public void setLogFileViews(Map<String, HighlightedTextWidget> logFileViews)
  {
	  this.logFileViews = logFileViews;
  }


	public JCheckBox getAutoRefresh()
  {
	  return autoRefresh;
  }


	public void setAutoRefresh(JCheckBox autoRefresh)
  {
	  this.autoRefresh = autoRefresh;
  }


	public Timer getTimer()
  {
	  return timer;
  }


	public void setTimer(Timer timer)
  {
	  this.timer = timer;
  }


	public Core getCore()
  {
	  return core;
  }


	public void setCore(Core core)
  {
	  this.core = core;
  }


	public Rectangle getOldBounds()
  {
	  return oldBounds;
  }


	public void setOldBounds(Rectangle oldBounds)
  {
	  this.oldBounds = oldBounds;
  }


	public Rectangle getNewBounds()
  {
	  return newBounds;
  }


	public void setNewBounds(Rectangle newBounds)
  {
	  this.newBounds = newBounds;
  }

	public SimpleDateFormat getFormatter()
  {
	  return formatter;
  }
	
	public void setFormatter(SimpleDateFormat formatter)
  {
	  this.formatter = formatter;
  }

	/**
	 * Shared by the title update in refresh(); a SimpleDateFormat instance is not thread-safe, but
	 * it is only used in done(), which runs on the event thread.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
}
