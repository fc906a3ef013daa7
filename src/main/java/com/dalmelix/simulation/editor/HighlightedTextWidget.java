package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.Serialization;
import com.dalmelix.simulation.entities.sdxp.ConnectorSdxp;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.RegexUtil;
import com.obtedor.socif.sdxp.SdxpTelegram;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * <p>
 * An advanced text widget with highlighting features.
 * </p>
 * 
 */
public class HighlightedTextWidget extends JPanel
{

  private static final long serialVersionUID = 1L;

  private HighlightedTextArea area;

  private JTextField label;

  private JTextField search;

  private JTextField results;

  private JCheckBox caseFlag;

  private JButton prevButton;

  private JButton nextButton;

  private JButton topButton;

  private JButton endButton;

  private JButton openButton;

  private JScrollPane scroll;

  private SidePanel sidePanel;

  private String fileName;

  /**
   * Default constructor.
   */
  public HighlightedTextWidget()
  {
    this(new Font(Font.MONOSPACED, Font.PLAIN, 11), new Color(200, 221, 242), new Color(99, 130,
        192), false);
  }

  /**
   * Default constructor.
   * 
   * @param enableDetailView
   *          true, to show detail view after mouse click
   */
  public HighlightedTextWidget(boolean enableDetailView)
  {
    this(new Font(Font.MONOSPACED, Font.PLAIN, 11), new Color(200, 221, 242), new Color(99, 130,
        192), enableDetailView);
  }

  /**
   * Constructor with font and colors.
   * 
   * @param font
   *          font of the text area
   * @param lineColor
   *          color of highlighted lines
   * @param wordColor
   *          color of highlighted words
   * @param enableDetailView
   *          true, to show detail view after mouse click
   */
  public HighlightedTextWidget(
    Font font,
    Color lineColor,
    Color wordColor,
    boolean enableDetailView)
  {
    super();

    // text area itself
    area = new HighlightedTextArea(lineColor, wordColor);
    area.setFont(font);
    area.addCaretListener(new CaretListener() {
      @Override
      public void caretUpdate(CaretEvent e)
      {
        // Moves the caret mark in the side panel whenever the caret moves.
        sidePanel.repaint();
      }
    });

    // label part
    label = new JTextField(" Search for:");
    label.setEditable(false);
    label.setBorder(new EmptyBorder(0, 0, 0, 0));
    // Only the width of 70 counts under BorderLayout.WEST; the height is stretched.
    label.setPreferredSize(new Dimension(70, 0));

    // result part
    results = new JTextField();
    results.setEditable(false);
    results.setBorder(new EmptyBorder(0, 0, 0, 0));

    // search field
    search = new JTextField();
    search.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // Pressing Enter in the search field runs the search.
        search();
      }
    });

    // case flag
    caseFlag = new JCheckBox();
    caseFlag.setText("Ignore case");
    caseFlag.setFont(label.getFont());

    // buttons
    topButton = new JButton("Go to Top");
    topButton.setFont(label.getFont());
    topButton.setPreferredSize(new Dimension(100, 20));
    topButton.setToolTipText("go to the top (first) line");
    topButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        jumpToLine(0);
      }
    });

    endButton = new JButton("Go to End");
    endButton.setFont(label.getFont());
    endButton.setPreferredSize(new Dimension(100, 20));
    endButton.setToolTipText("go to the end (last) line");
    endButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // The root element has one child per line, so the last index is count - 1; max keeps it at
        // 0 for an empty count.
        int lines = area.getDocument().getDefaultRootElement().getElementCount();
        jumpToLine(Math.max(0, lines - 1));
      }
    });

    openButton = new JButton("...");
    openButton.setFont(label.getFont());
    openButton.setPreferredSize(new Dimension(20, 20));
    openButton.setToolTipText("open in system editor...");
    openButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        openFile();
      }
    });
    // Stays disabled until setFileName receives a non-null name.
    openButton.setEnabled(false);

    prevButton = new JButton("<");
    prevButton.setFont(label.getFont());
    prevButton.setPreferredSize(new Dimension(45, 20));
    prevButton.setToolTipText("go to previous occurrence");
    prevButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        jumpToPrevLine();
      }
    });

    nextButton = new JButton(">");
    nextButton.setFont(label.getFont());
    nextButton.setPreferredSize(new Dimension(45, 20));
    nextButton.setToolTipText("go to next occurrence");
    nextButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        jumpToNextLine();
      }
    });

    sidePanel = new SidePanel();

    // layout of top
    JPanel north = new JPanel();
    north.setLayout(new BorderLayout());
    north.add(label, BorderLayout.WEST);
    north.add(search, BorderLayout.CENTER);
    north.add(caseFlag, BorderLayout.EAST);

    // layout of area in center
    JPanel center = new JPanel();
    center.setLayout(new BorderLayout());
    center.add(area, BorderLayout.CENTER);

    scroll = new JScrollPane(center);
    scroll.getVerticalScrollBar().setUnitIncrement(10);
    scroll.getHorizontalScrollBar().setUnitIncrement(10);
    scroll.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
      @Override
      public void adjustmentValueChanged(AdjustmentEvent e)
      {
        // The caret mark is drawn in scroll pane coordinates, so it must be redrawn on every
        // scroll.
        sidePanel.repaint();
      }
    });

    // add detail view on alt-click or click with the right button held
    if (enableDetailView)
    {
      area.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e)
        {
          boolean showDetails = false;
          // left click with alt pressed
          if (e.isAltDown() && e.getButton() == MouseEvent.BUTTON1)
          {
            showDetails = true;
          }
          // click while the right mouse button is held down
          else if ((e.getModifiersEx() & InputEvent.BUTTON3_DOWN_MASK) == InputEvent.BUTTON3_DOWN_MASK)
          {
            showDetails = true;
          }
          if (showDetails)
          {
            int offset = area.viewToModel(e.getPoint());
            try
            {
              int lineNumber = area.getLineOfOffset(offset);
              int lineStart = area.getLineStartOffset(lineNumber);
              int lineEnd = area.getLineEndOffset(lineNumber);
              String line = area.getText().substring(lineStart, lineEnd);
              String data = null;
              // Telegram lines contain ,"func": and end with }. The JSON from the first { to the
              // last } is reformatted; if it does not parse, the raw JSON is shown.
              if (line.contains(",\"func\":") && line.trim().endsWith("}"))
              {
                int dataStart = line.indexOf('{');
                int dataEnd = line.lastIndexOf('}');
                if (dataStart >= 0 && dataStart < dataEnd)
                {
                  data = line.substring(dataStart, dataEnd + 1);
                  try
                  {
                    SdxpTelegram telegram = (SdxpTelegram) ConnectorSdxp.getObjectReader().readValue(
                      data);
                    data = Serialization.getObjectWriterForSerialization(
                      2).writeValueAsString(
                      telegram);
                  }
                  catch (Exception ex)
                  {
                    // ignored, if not parseable, just display raw data
                  }
                }
              }
              else
              {
                // Other lines are treated as a bracketed list. Items are split at comma-space onto
                // separate lines, under the last space-separated word before the '['.
                int dataStart = line.indexOf('[') + 1;
                int dataEnd = line.lastIndexOf(']');
                if (dataStart >= 0 && dataStart < dataEnd)
                {
                  data = line.substring(dataStart, dataEnd);
                  data = RegexUtil.commaSpace.matcher(data).replaceAll("\n");
                  String[] words = line.substring(0, dataStart - 1).split(
                    " ");
                  data = words[words.length - 1] + "\n" + data;
                }
              }

              // Lines that match neither shape leave data null, so no dialog opens.
              if (data != null)
              {
                DialogUtils.showExtendedInformationMessage(
                  null,
                  "Details View",
                  data,
                  400,
                  600,
                  false,
                  true);
              }
            }
            catch (Exception ex)
            {
              // ignored
            }
          }
        }
      });
    }

    // set layout, managed by myself
    this.setLayout(new BorderLayout());

    // fill selection panel on east side
    JPanel east = new JPanel();
    east.setLayout(new BorderLayout());
    // Fixed strips of 16 px above and 32 px below narrow the mark panel so its marks line up with
    // the text lines.
    east.add(new OffsetPanel(0, 16), BorderLayout.NORTH);
    east.add(new OffsetPanel(0, 32), BorderLayout.SOUTH);
    east.add(new MarkPanel(), BorderLayout.CENTER);

    // create button panel
    JPanel buttons = new JPanel();
    buttons.setLayout(new FlowLayout());
    buttons.add(topButton);
    buttons.add(endButton);
    buttons.add(new JSeparator(SwingConstants.VERTICAL));
    buttons.add(new JSeparator(SwingConstants.HORIZONTAL));
    buttons.add(new JSeparator(SwingConstants.HORIZONTAL));
    buttons.add(openButton);
    buttons.add(prevButton);
    buttons.add(nextButton);

    // create south panel
    JPanel south = new JPanel();
    south.setLayout(new BorderLayout());
    south.add(results, BorderLayout.CENTER);
    south.add(buttons, BorderLayout.EAST);

    // frame
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.add(north, BorderLayout.NORTH);
    panel.add(scroll, BorderLayout.CENTER);
    panel.add(east, BorderLayout.EAST);
    panel.add(sidePanel, BorderLayout.WEST);

    this.add(panel, BorderLayout.CENTER);
    this.add(south, BorderLayout.SOUTH);
  }

  /**
   * Search for the typed expression.
   * 
   * @return number of matches
   */
  public int search()
  {
    // Same as highlight(); it searches with the current search field text.
    return highlight(search.getText());
  }

  /**
   * Focus on search field.
   */
  public void setFocus()
  {
    search.requestFocusInWindow();
  }

  /**
   * File open action (in default editor).
   */
  public void openFile()
  {
    try
    {
      if (fileName != null)
      {
        // Only IOException is caught; a null file name does nothing.
        Desktop.getDesktop().open(new File(fileName));
      }
    }
    catch (IOException e)
    {
      // ignore any file opening error
    }
  }

  /**
   * Jump to previous occurrence.
   */
  public void jumpToPrevLine()
  {
    try
    {
      // The list is ascending, so scanning backwards finds the nearest highlighted line above the
      // caret. If there is none, the caret stays where it is.
      int line = area.getLineOfOffset(area.getCaretPosition());
      List<Integer> lines = area.getHighlightedLines();
      for (int i = lines.size() - 1; i >= 0; i--)
      {
        int highlightLine = lines.get(i);
        if (highlightLine < line)
        {
          jumpToLine(highlightLine);
          return;
        }
      }
    }
    catch (Exception ex)
    {
      // ignored
    }
  }

  /**
   * Jump to next occurrence.
   */
  public void jumpToNextLine()
  {
    try
    {
      // The first highlighted line below the caret line wins; if none follows, the caret stays
      // where it is.
      int line = area.getLineOfOffset(area.getCaretPosition());
      List<Integer> lines = area.getHighlightedLines();
      for (int i = 0; i < lines.size(); i++)
      {
        int highlightLine = lines.get(i);
        if (highlightLine > line)
        {
          jumpToLine(highlightLine);
          return;
        }
      }
    }
    catch (Exception ex)
    {
      // ignored
    }
  }

  /**
   * Jump to the given line.
   * 
   * @param line
   *          The line number (zero based).
   */
  public void jumpToLine(int line)
  {
    try
    {
      // An out-of-range line number throws here and is caught below, leaving the view unchanged.
      area.setCaretPosition(area.getDocument().getDefaultRootElement().getElement(line).getStartOffset());
      area.requestFocusInWindow();
      // Scrolls so that the start of the line is visible.
      int offset = area.getLineStartOffset(line);
      Rectangle2D rec = area.modelToView(offset);
      area.scrollRectToVisible(rec.getBounds());
    }
    catch (Exception ex)
    {
      // can fail if no text is available
    }
  }

  /**
   * Remove highlights and search results.
   */
  public void removeHighlights()
  {
    area.removeHighlights();
  }

  /**
   * Higlight all lines matching the search expression.
   * 
   * @return number of matching lines.
   */
  public int highlight()
  {
    return highlight(search.getText());
  }

  /**
   * Higlight all lines matching the given word.
   * 
   * @param expr
   *          The search expression. If null or empty, then all highlights are
   *          removed.
   * @return number of matching lines.
   * 
   */
  public int highlight(String expr)
  {
    int lines = area.highlight(expr, caseFlag.isSelected());
    // The total counts a trailing empty line after a final newline. For example, "a\nb\n" gives 3.
    int total = area.getLineCount();
    results.setText(" " + lines + " of " + total + " lines");
    // Repaints the whole widget so the mark panel shows the new match list.
    repaint();
    return lines;
  }

  /**
   * Toggle line wrapping state.
   * 
   * @param wrap
   *          true to wrap lines
   */
  public void setLineWrap(boolean wrap)
  {
    area.setLineWrap(wrap);
  }

  /**
   * Append text to end.
   * 
   * @param line
   *          The line of text to append.
   */
  public void append(String line)
  {
    area.append(line);
  }

  /**
   * Delete all text and set the given one.
   * 
   * @param text
   *          The new text.
   */
  public void setText(String text)
  {
    area.setText(text);
  }

  /**
   * Get complete text.
   * 
   * @return the text from area
   */
  public String getText()
  {
    return area.getText();
  }

  /**
   * Get number of lines.
   * 
   * @return number of lines
   */
  public int getLineCount()
  {
    return area.getLineCount();
  }

  /**
   * Get access to internal area object.
   * 
   * @return the area
   */
  public HighlightedTextArea getArea()
  {
    return area;
  }

  /**
   * @param area
   *          the area to set
   */
  public void setArea(HighlightedTextArea area)
  {
    this.area = area;
  }

  /**
   * @return the search
   */
  public String getSearch()
  {
    return search.getText();
  }

  /**
   * @param text
   *          the search to set
   */
  public void setSearch(String text)
  {
    search.setText(text);
  }

  /**
   * @return the highlightedLines
   */
  public List<Integer> getHighlightedLines()
  {
    return area.getHighlightedLines();
  }

  /**
   * @return the label
   */
  public JTextField getLabel()
  {
    return label;
  }

  /**
   * @param label
   *          the label to set
   */
  public void setLabel(JTextField label)
  {
    this.label = label;
  }

  /**
   * An empty panel to align selections with text area lines.
   */
  static class OffsetPanel extends JPanel
  {
    private static final long serialVersionUID = 1L;

    private final Dimension size;

    /**
     * Default constructor.
     * 
     * @param w
     *          width
     * @param h
     *          height
     */
    public OffsetPanel(int w, int h)
    {
      size = new Dimension(w, h);
    }

    @Override
    public Dimension getPreferredSize()
    {
      return size;
    }
  }

  /**
   * The side panel for displaying current cursor positions.
   */
  class SidePanel extends JPanel
  {
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor.
     */
    public SidePanel()
    {
      setPreferredSize(new Dimension(10, 0));
    }

    @Override
    protected void paintComponent(Graphics g)
    {
      super.paintComponent(g);

      try
      {
        // draw mark
        Rectangle2D r = area.modelToView(area.getCaret().getDot());

        // get caret location from model and convert to panel coordinate
        Point areaPoint = new Point((int) r.getX(), (int) r.getY());
        // The side panel sits beside the scroll pane in the same parent, so a y in scroll pane
        // coordinates is also a y in the side panel.
        Point panelpoint = SwingUtilities.convertPoint(area, areaPoint, scroll);

        // add 8 pixels to make mark appear in correct height
        g.setColor(area.getWordColor());
        g.fillRect(0, panelpoint.y + 8, getWidth(), 2);
      }
      catch (Exception e)
      {
        // ignored
      }
    }
  }

  /**
   * Panel to display the highlighted lines and provide jump-marks.
   */
  class MarkPanel extends JPanel
  {
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor.
     */
    public MarkPanel()
    {
      addMouseListener(new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e)
        {
          double position = e.getY();
          double height = getHeight();
          double total = area.getLineCount();
          // Maps the click height to a line in proportion. For example, y = 50 in a 200 px strip
          // over 400 lines gives line 100. A click on the bottom edge can give line = total, which
          // jumpToLine ignores.
          int line = (int) (position / height * total);
          jumpToLine(line);
        }
      });
    }

    @Override
    protected void paintComponent(Graphics g)
    {
      super.paintComponent(g);

      double height = getHeight();
      // A JTextArea reports at least one line, so this never divides by zero.
      double total = area.getLineCount();
      List<Integer> lines = area.getHighlightedLines();
      g.setColor(area.getWordColor());
      for (int i : lines)
      {
        double line = i;
        // Same mapping in reverse. For example, line 100 of 400 in a 200 px strip draws at y = 50.
        g.fillRect(0, (int) (line / total * height), getWidth(), 2);
      }
    }
  }

  /**
   * @return the results
   */
  public JTextField getResults()
  {
    return results;
  }

  /**
   * @param results
   *          the results to set
   */
  public void setResults(JTextField results)
  {
    this.results = results;
  }

  /**
   * @return the caseFlag
   */
  public JCheckBox getCaseFlag()
  {
    return caseFlag;
  }

  /**
   * @param caseFlag
   *          the caseFlag to set
   */
  public void setCaseFlag(JCheckBox caseFlag)
  {
    this.caseFlag = caseFlag;
  }

  /**
   * @return the openButton
   */
  public JButton getOpenButton()
  {
    return openButton;
  }

  /**
   * @param openButton
   *          the openButton to set
   */
  public void setOpenButton(JButton openButton)
  {
    this.openButton = openButton;
  }

  /**
   * @return the prevButton
   */
  public JButton getPrevButton()
  {
    return prevButton;
  }

  /**
   * @param prevButton
   *          the prevButton to set
   */
  public void setPrevButton(JButton prevButton)
  {
    this.prevButton = prevButton;
  }

  /**
   * @return the nextButton
   */
  public JButton getNextButton()
  {
    return nextButton;
  }

  /**
   * @param nextButton
   *          the nextButton to set
   */
  public void setNextButton(JButton nextButton)
  {
    this.nextButton = nextButton;
  }

  /**
   * @return the scroll
   */
  public JScrollPane getScroll()
  {
    return scroll;
  }

  /**
   * @param scroll
   *          the scroll to set
   */
  public void setScroll(JScrollPane scroll)
  {
    this.scroll = scroll;
  }

  /**
   * @return the sidePanel
   */
  public SidePanel getSidePanel()
  {
    return sidePanel;
  }

  /**
   * @param sidePanel
   *          the sidePanel to set
   */
  public void setSidePanel(SidePanel sidePanel)
  {
    this.sidePanel = sidePanel;
  }

  /**
   * @return the fileName
   */
  public String getFileName()
  {
    return fileName;
  }

  /**
   * @param fileName
   *          the fileName to set
   */
  public void setFileName(String fileName)
  {
    this.fileName = fileName;
    // The open button follows the file name, and is enabled only while one is set.
    this.openButton.setEnabled(fileName != null);
  }

  /**
   * @param search
   *          the search to set
   */
  public void setSearch(JTextField search)
  {
    this.search = search;
  }

}
