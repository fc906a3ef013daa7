package com.dalmelix.simulation.editor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.plaf.TextUI;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

/**
 * A text area that highlights words.
 * 
 */
public class HighlightedTextArea extends JTextArea
{

  private static final long serialVersionUID = 1L;

  /**
   * list of highlighted lines
   */
  private final List<Integer> highlightedLines;

  /**
   * highlighter for lines
   */
  private final Highlighter.HighlightPainter lineHighlighter;

  /**
   * painter for words
   */
  private final Highlighter.HighlightPainter wordHighlighter;

  /**
   * color of selected lines
   */
  private Color lineColor;

  /**
   * color of selected words
   */
  private Color wordColor;

  /**
   * Simple default constructor.
   * 
   * @param lineColor
   *          color of selected lines
   * @param wordColor
   *          color of selected words
   */
  public HighlightedTextArea(Color lineColor, Color wordColor)
  {
    super();
    highlightedLines = new LinkedList<Integer>();
    lineHighlighter = new HighlightBackgroundPainter(lineColor);
    wordHighlighter = new HighlightBackgroundPainter(wordColor);
    this.lineColor = lineColor;
    this.wordColor = wordColor;
  }

  /**
   * Remove hightlights.
   */
  public void removeHighlights()
  {
    highlightedLines.clear();
    getHighlighter().removeAllHighlights();
  }

  /**
   * Higlight all lines matching the given word.
   * 
   * @param word
   *          The word to match for. If null or empty, then all highlights are
   *          removed.
   * @param ignoreCases
   *          true to ignore cases, then "abc" and "ABC" count both as match
   * @return number of matching lines.
   */
  public int highlight(String word, boolean ignoreCases)
  {
    // remove exising highlights
    highlightedLines.clear();
    removeHighlights();

    // check for null or empty
    if (word == null || word.trim().isEmpty())
    {
      // A word of only whitespace counts as empty; no highlights remain afterwards.
      return 0;
    }

    // The word is matched as given, not trimmed, so leading or trailing spaces must match too.
    char[] text = getText().toCharArray();
    char[] expr = word.toCharArray();
    int lineStart = 0;
    int lineStop = 0;
    int wordIndex = 0;
    int wordLength = word.length();
    int exprIndex = 0;
    boolean wordFound = false;
    // Line numbers are zero based, matching getLineOfOffset used by the widget's jump methods.
    int line = 0;

    // loop through all characters
    for (int i = 0; i != text.length; i++)
    {
      // 1) searching
      if (!wordFound)
      {
        char textChar = text[i];
        char exprChar = expr[exprIndex];
        if (ignoreCases)
        {
          textChar = Character.toUpperCase(textChar);
          exprChar = Character.toUpperCase(exprChar);
        }
        if (textChar == exprChar)
        {
          // A full match ends at i. For example, "abc" ending at i = 7 starts at wordIndex = 5.
          if (exprIndex >= wordLength - 1)
          {
            // Only the first match per line is recorded; searching pauses until the line ends.
            wordFound = true;
            wordIndex = i - wordLength + 1;
            exprIndex = 0;
          }
          else
          {
            exprIndex++;
          }
        }
        else
        {
          exprIndex = restart(text, i, expr, exprIndex, ignoreCases);
        }
      }

      // 2) line reset, line feed or last character
      if (text[i] == '\n' || i == text.length - 1)
      {
        // lineStop is the position of the newline, or of the last character of the text.
        lineStop = i;
        if (wordFound)
        {
          try
          {
            getHighlighter().addHighlight(lineStart, lineStop, lineHighlighter);
            getHighlighter().addHighlight(wordIndex, wordIndex + wordLength, wordHighlighter);
            // Lines are scanned in order, so this list is always ascending; the widget's prev/next
            // jumps rely on that.
            highlightedLines.add(line);
          }
          catch (Exception e)
          {
            // ignored
          }
          // Reset so the next line is searched from scratch.
          wordFound = false;
        }
        // The next line starts after the newline; line counts every newline plus the final
        // character.
        lineStart = i + 1;
        line++;
      }
    }
    return highlightedLines.size();
  }

  /**
   * Length of the longest prefix of expr that ends at text[i], given a partial
   * match of exprIndex characters ending at text[i - 1].
   */
  private static int restart(char[] text, int i, char[] expr, int exprIndex, boolean ignoreCases)
  {
    for (int k = exprIndex; k > 0; k--)
    {
      int j = 0;
      for (; j < k; j++)
      {
        char a = text[i - k + 1 + j];
        char b = expr[j];
        if (ignoreCases)
        {
          a = Character.toUpperCase(a);
          b = Character.toUpperCase(b);
        }
        if (a != b)
        {
          break;
        }
      }
      if (j == k)
      {
        return k;
      }
    }
    return 0;
  }

  /**
   * Get color of the selected lines.
   * 
   * @return the lineColor.
   */
  public Color getLineColor()
  {
    return lineColor;
  }

  /**
   * Set color of the selected lines.
   * 
   * @param lineColor
   *          the lineColor to set.
   */
  public void setLineColor(Color lineColor)
  {
    // Only stored; the line painter keeps the color given to the constructor.
    this.lineColor = lineColor;
  }

  /**
   * Get color of the selected words.
   * 
   * @return the wordColor.
   */
  public Color getWordColor()
  {
    return wordColor;
  }

  /**
   * Set color of the selected words.
   * 
   * @param wordColor
   *          the wordColor to set.
   */
  public void setWordColor(Color wordColor)
  {
    // Read by the widget for its caret and match marks; the word painter keeps the constructor
    // color.
    this.wordColor = wordColor;
  }

  /**
   * Get all lines that were highlights.
   * 
   * @return the highlightedLines
   */
  public List<Integer> getHighlightedLines()
  {
    // Returns the live list, which every highlight or removeHighlights call clears and refills.
    return highlightedLines;
  }

  /**
   * A painter class that implements the HighlightPainter.
   */
  static class HighlightBackgroundPainter implements Highlighter.HighlightPainter
  {
    /**
     * The background color.
     */
    private final Color color;

    /**
     * The only constructor.
     * 
     * @param color
     *          The background color.
     */
    public HighlightBackgroundPainter(final Color color)
    {
      this.color = color;
    }

    @Override
    public void paint(
      final Graphics graphics,
      final int offset0,
      final int offset1,
      final Shape bounds,
      final JTextComponent component)
    {
      try
      {
        final TextUI mapper = component.getUI();
        // Both offsets use backward bias; the union of the two caret rectangles gives the filled
        // area. A span over several lines fills their bounding box.
        final Rectangle2D start = mapper.modelToView(component, offset0, Position.Bias.Backward);
        final Rectangle2D end = mapper.modelToView(component, offset1, Position.Bias.Backward);
        graphics.setColor(this.color);
        final Rectangle2D r = start.createUnion(end);
        graphics.fillRect((int) r.getX(), (int) r.getY(), (int) r.getWidth(),
          (int) r.getHeight());
      }
      catch (Exception e)
      {
        // ignored
      }
    }
  }
}
