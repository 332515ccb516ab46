package com.belratia.common.gui;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Object change status listener interface for Editor
 *
 */
public interface StatusChangedListener extends EventListener {
	/**
	 * status
	 */
	public final int CONTENTS_CHANGED=1;
	/**
	 * status
	 */
	public final int SELECT_CHANGED=2;
	/**
	 * 状態の変更を通知します
	 */
	public void statusChanged(int status,EventObject evt);
}
