import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

/**
 * Clipboard that seizes ownership of the system clipboard immediately
 * after losing ownership, keeping its text contents.
 */
public class OldXClipboard extends JavaClipboard {

	public void reallyLostOwnership() {
	    // seize ownership of system clipboard
   		seizeSystemClipboard();
		super.reallyLostOwnership();
	}
	
	protected Transferable seizeSystemClipboard () {
   		Global.debug ("seizing ownership of system clipboard");
    	Clipboard systemClipboard = getSystemClipboard();
    	Transferable data = systemClipboard.getContents (null);
    	String stringData;
    	try {
    		stringData = (String) data.getTransferData (DataFlavor.stringFlavor);
    	} catch (Exception e) {
    		Global.report (e);
    		stringData = "";
    	}
    	data = new StringSelection (stringData);
    	try {
    		acquiring = true;
       		systemClipboard.setContents (data, this);
    	} finally {
    		acquiring = false;
    	}
    	return data;
	}

}
