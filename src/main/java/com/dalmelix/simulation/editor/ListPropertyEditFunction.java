package com.dalmelix.simulation.editor;

/**
 * Definition of external functions that work on a lists editor.
 * <br>The instance itself represents a button with the
 * text provided by {@link #getTitle()}; a click calls
 * {@link #action(BasicTable)}.
 */
public interface ListPropertyEditFunction
{
  /**
   * Get title of this external function.
   * Defines the text a button shows.
   */
  public String getTitle();
  
  /**
   * Do something with the content of an editor.
   */
  public void action(BasicTable editor);
}
