package com.dalmelix.simulation.editor;

/**
 * Definition of external functions that work on a lists editor.
 * <br>The instance itself represents a button with the
 * text provided by {@link #getTitle()}. Its current state is checked by
 * {@link #isAvailable(int)} and enabled or disabled accordingly.
 */
public interface ListPropertyEditFunctionExtended<E>
{
  /**
   * Get title of this external function.
   * Defines the text a button shows.
   */
  public String getTitle();
  
  /**
   * Do something with the content of an editor.
   */
  public void action(BasicTable table, ListProperty<E> list, PropertyTable tableproperty);
  
  /**
   * Check whether this function is available for the current state.
   * 
   * @param rows number of rows in the table
   * 
   * @return true if it is available
   */
  public boolean isAvailable(int rows);
}
