/*
 * Supplies the component ViewerDialog shows and the object it returns on OK.
 */
package com.belratia.common.gui;

import java.awt.Component;

/**
 * JPanel content interface
 *
 *
 */
public interface ViewerContent {
	public Component getViewer();
	public Object getSelectedObject();
}
