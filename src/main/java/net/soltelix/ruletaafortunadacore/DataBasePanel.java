/*
 * Holds one puzzle panel record along with its id and a done flag. createFromString parses a
 * colon-separated "id:lang:theme:subject:panel:author" line. It returns null when the field count
 * is not six or the id is not an integer, and logs only the second case.
 */
package net.soltelix.ruletaafortunadacore;

import android.util.Log;

public class DataBasePanel {
	public String lang;
	public String theme;
	public String subject;
	public String panel;
	public String author;
	public int done;
	
    protected int id;

    public static DataBasePanel createFromString (String panelData) {
        DataBasePanel panel = null;

        String fields[] = panelData.split(":");
        // A colon inside any text field changes the count, so that line yields null.
        if (fields.length == 6) {
            int panelId;
            try {  panelId = Integer.parseInt(fields[0]);

                   panel = new DataBasePanel(panelId);
                   panel.lang = fields[1];
                   panel.theme = fields[2];
                   panel.subject = fields[3];
                   panel.panel = fields[4];
                   panel.author = fields[5];
                   // Parsed panels always start as not done, whatever the source holds.
                   panel.done = 0;
            } catch (NumberFormatException e) {
                 Log.e ("LuckiestWheel", "Error trying to convert '" + fields[0] + "' into an integer.");
            }
        }
        return panel;
    }

	public DataBasePanel() {
        // -1 marks a panel that has no id yet.
        id = -1;
	}
	
    public DataBasePanel(int id) {
    	this.id = id;
    }
	
    public void setId (int id) {
    	this.id = id;
    }
    
    public int getId () {
    	return id;
    }
}
