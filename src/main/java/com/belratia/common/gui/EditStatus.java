/*
 * Lets an object report and clear its changed status, and notify listeners.
 */
package com.belratia.common.gui;

public interface EditStatus
{
	void addStatusChangedListener(StatusChangedListener l);
	void removeStatusChangedListener(StatusChangedListener l);
	void clearChanged( );
	boolean isChanged( );
}
