/*
 * Wraps ShowMessage so a message dialog takes one call.
 */
package de.melrevik.goldgraeber;

import android.support.v4.app.FragmentManager;

public class ShowMessageClass {

	public void show(FragmentManager fmgr, String msg) {
	    ShowMessage sm = new ShowMessage();
	    sm.setMessageText(msg);
	    sm.show(fmgr,"");
	}

}
