package com.dalmelix.simulation.functions;

/**
 * All defaults return null or 0, so implementers override only the menu placement or accelerator
 * they need.
 */
public interface UserFunctionExtended extends UserFunction {

	/*
	 * return a default name for the menu, in which the UserFunction can be found.
	 * default function returns null
   */
	default String getMenuName() {return null;}

	/*
	 * return a default name for a submenu, usually in the menu specified by getMenuName().
	 * default function returns null
   */
	default String getSubMenuName() {return null;};


	// key constants for getKeyEvent are the VK_* constants defined in java.awt.event.KeyEvent

	/*
	 * return the KeyEvent constant for a default accelerator for the menu entry when using the menubar.
	 * default function returns 0
   */
	default int getKeyEvent() {return 0;};

	/*
	 * return the InputEvent constant or mask for a default modifier for the menu entry accelerator
	 * default function returns 0
   */
	default int getInputEvent() {return 0;};

}
