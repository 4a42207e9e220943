/*
 * Stores the game's data in one SQLite database with three tables: name/value settings, a top-ten
 * score list, and word panels keyed by id and language with a done counter. Each public method
 * opens the database through the helper, does its query or write, and closes it before returning,
 * so no connection stays open between calls. Panel lookups order rows by done and then id, so
 * panels played fewer times come first. addScore builds on getScores and setScores, and
 * getMixedPanels builds on getPanelThemes.
 */
package net.soltelix.ruletaafortunadacore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LuckiestWheelDataBase extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "luckiestWheel";
	/**
	 * Set only by onCreate, so it is true only when this instance created the database file, which
	 * happens on the first getWritableDatabase or getReadableDatabase call.
	 */
	public  boolean justCreated = false;  
	
	public LuckiestWheelDataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Passing true opens and closes a writable database at once, so onCreate or onUpgrade runs
	 * here rather than on the first query.
	 */
	public LuckiestWheelDataBase(Context context, boolean forceCreation) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		if(forceCreation) {
			SQLiteDatabase db = this.getWritableDatabase();
			db.close();
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// ON CONFLICT REPLACE makes a plain insert with an existing name overwrite that row, which
		// is how setSetting and setSettings update values.
		db.execSQL("CREATE TABLE settings " +
				   "(name varchar(32) primary key," +
				   "value varchar(128)," +
				   "UNIQUE(name) ON CONFLICT REPLACE)");
		
		db.execSQL("CREATE TABLE scores " +
				   "(score UNSIGNED INTEGER)");
		
		// The (id, lang) uniqueness lets the same id exist once per language, and a repeated
		// insert of an id and language replaces the whole row, done value included.
		db.execSQL("CREATE TABLE panels " +
				   "(id UNSIGNED INTEGER," +
				   "lang VARCHAR(8)," +
				   "theme VARCHAR(8)," +
				   "subject VARCHAR(64)," +
				   "panel VARCHAR(64)," +
				   "author VARCHAR(64) DEFAULT 'Wheelsmith'," +
				   "done UNSIGNED INT DEFAULT 0," +
				   "PRIMARY KEY (id, lang)" +
				   "UNIQUE(id, lang) ON CONFLICT REPLACE)");
		justCreated = true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The only migration step handled: it rebuilds panels to add the author column.
		if(oldVersion == 1 && newVersion == 2) {
			db.execSQL("ALTER TABLE panels RENAME TO oldpanels");
			db.execSQL("CREATE TABLE panels " +
					   "(id UNSIGNED INTEGER," +
					   "lang VARCHAR(8)," +
					   "theme VARCHAR(8)," +
					   "subject VARCHAR(64)," +
					   "panel VARCHAR(64)," +
					   "author VARCHAR(64) DEFAULT 'Wheelsmith'," +
					   "done UNSIGNED INT DEFAULT 0," +
					   "PRIMARY KEY (id, lang)" +
					   "UNIQUE(id, lang) ON CONFLICT REPLACE)");
			// author is left out of the copied columns, so every migrated row takes the
			// 'Wheelsmith' default.
			db.execSQL("INSERT INTO panels (id, lang, theme, subject, panel, done)" +
					   "SELECT id, lang, theme, subject, panel, done FROM oldpanels");
			db.execSQL("DROP TABLE IF EXISTS oldpanels");
		}
	}

	public void setSetting(String name, String value) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("value", value);
		db.insert("settings", null, values);
		db.close();
	}

	/**
	 * One ContentValues is reused for every entry; each pass overwrites both keys before
	 * inserting, and the transaction commits the whole batch together. An empty map commits
	 * nothing.
	 */
	public void setSettings(Map<String, String> settings) {
		SQLiteDatabase db = this.getWritableDatabase();
		Set<String> keys = settings.keySet();
		String key;
		String value;
		ContentValues values = new ContentValues();
		db.beginTransaction();
		for(Iterator<String> it = keys.iterator(); it.hasNext(); ) {
			key = it.next(); 
			value = settings.get(key);
			values.put("name", key);
			values.put("value", value);
			db.insert("settings", null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	public String getSetting(String name) {
		SQLiteDatabase db = this.getReadableDatabase();
		String rtn = null;
		Cursor cursor = db.query("settings", 
								 new String[] {"name",
											   "value"},
								"name=?",
								new String[] {name},
								null,
								null,
								null);
		if(cursor != null) {
			if(cursor.moveToFirst()) {
				// Column 1 is value. With no matching row rtn stays null.
				rtn = cursor.getString(1);
			}
			cursor.close();
		}
		db.close();
		return(rtn);
	}
	
	/**
	 * A stored NULL value also falls back to def, because both cases reach here as null.
	 */
	public String getSetting(String name, String def) {
		String rtn = getSetting(name);
		if(rtn == null) {
			rtn = def;
		}
		return(rtn);
	}
	
	public List<DataBasePanel> getPanels(String lang) {
		List<DataBasePanel> panels = new ArrayList<DataBasePanel>();
		SQLiteDatabase db = this.getReadableDatabase();
		
		// Sorting on done then id puts unplayed panels first, lowest id first; no matching rows
		// gives an empty list.
		Cursor cursor = db.query("panels", 
							     new String[] {"id",
		 								       "lang",
		 								       "theme",
		 								       "subject",
		 								       "panel",
		 								       "author",
		 								       "done"},
				 			     "lang=?",
				 			     new String[] {lang},
				 			     null,
				 			     null,
				 			     "done, id");
		
		DataBasePanel panel;
		if(cursor != null) {
			while(cursor.moveToNext()) {
				panel = new DataBasePanel(cursor.getInt(0));
				panel.lang = cursor.getString(1);
				panel.theme = cursor.getString(2);
				panel.subject = cursor.getString(3);
				panel.panel = cursor.getString(4);
				panel.author = cursor.getString(5);
				panel.done = cursor.getInt(6);
				panels.add(panel);
			}
			cursor.close();
		}
		db.close();
		return(panels);
	}
	
	public DataBasePanel getPanel(int id, String lang) {
		DataBasePanel panel = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT id, lang, theme, subject, panel, author, done " +
							        "FROM panels " +
							        "WHERE id=? " +
									"AND lang=?", new String[] {String.valueOf(id), String.valueOf(lang)});
		if(cursor != null) {
		  if(cursor.moveToFirst()) {	
			panel = new DataBasePanel(cursor.getInt(0));
			panel.lang = cursor.getString(1);
			panel.theme = cursor.getString(2);
			panel.subject = cursor.getString(3);
			panel.panel = cursor.getString(4);
			panel.author = cursor.getString(5);
			panel.done = cursor.getInt(6);
		  }
		  cursor.close();
		}
		db.close();
		return(panel);
	}
	
	/**
	 * Counts panels in every language. rtn stays -1 only if the cursor is null or has no row.
	 */
	public int getPanelCount () {
		int rtn = -1;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT count(id) FROM panels", null);
		if(cursor != null) {
		  if(cursor.moveToFirst()) {
			  rtn = cursor.getInt(0);
		  }
		  cursor.close();
		}
		db.close();
		return(rtn);
	}

	public int getPanelCount (String lang) {
		int rtn = -1;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT count(id) " +
								    "FROM panels " +
								    "WHERE lang=?", new String[] {String.valueOf(lang)});
		if(cursor != null) {
		  if(cursor.moveToFirst()) {
			  rtn = cursor.getInt(0);
		  }
		  cursor.close();
		}
		db.close();
		return(rtn);
	}
	
	/**
	 * supportedLanguages is a colon-separated list, for example "es:en"; the check stops at the
	 * first language whose count is below 1 and returns false.
	 */
	public boolean panelsForAllLanguages() {
		boolean rtn = true;
		String[] langArr = Settings.supportedLanguages.split(":");
		for(int i=0; i < langArr.length; i++) {
			if(getPanelCount(langArr[i]) < 1) {
				rtn = false;
				break;
			}
		}
		return(rtn);
	} 

	/**
	 * Sets done on every panel of the language with id up to maxid. For example, maxid 20 and done
	 * 1 mark ids 1 through 20 as played.
	 */
	public void setPanelsDone(String lang, int maxid, int done) {
		SQLiteDatabase db = this.getReadableDatabase();
		db.execSQL("UPDATE panels " +
			  	    "SET done=" + done + " WHERE id<=" + maxid + " AND lang=?", new Object[] {lang});
		db.close();
	}

	public void setPanelsDone(String lang, int maxid) {
		setPanelsDone(lang, maxid, 1);
	}
	
	/**
	 * Because of the (id, lang) replace rule, saving a panel that already exists overwrites all
	 * its columns, resetting done to whatever the object holds.
	 */
	public void savePanel(DataBasePanel panel) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", panel.getId());
		values.put("lang", panel.lang);
		values.put("theme", panel.theme);
		values.put("subject", panel.subject);
		values.put("panel", panel.panel);
		values.put("author", panel.author);
		values.put("done", panel.done);
		db.insert("panels", null, values);
		db.close();
	}

	/**
	 * All seven keys are put again on each pass, so the reused ContentValues never carries a field
	 * over from the previous panel.
	 */
	public void savePanels(List<DataBasePanel> panels) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		DataBasePanel panel;
		db.beginTransaction();
		for(int i=0; i < panels.size(); i++) {
			panel = panels.get(i);
			values.put("id", panel.getId());
			values.put("lang", panel.lang);
			values.put("theme", panel.theme);
			values.put("subject", panel.subject);
			values.put("panel", panel.panel);
			values.put("author", panel.author);
			values.put("done", panel.done);
			db.insert("panels", null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	/**
	 * Only the done column changes. If no row matches id and lang, nothing is written.
	 */
	public void updatePanelDone(DataBasePanel panel) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("done", panel.done);
		db.update("panels", values, "id=" + panel.getId() + " AND lang=?", new String[] {String.valueOf(panel.lang)});
		db.close();
	}
	
	/**
	 * Scores come highest first into a fixed array of 10, and unfilled slots stay 0. For example,
	 * stored scores 500, 300 and 100 give [500, 300, 100, 0, 0, 0, 0, 0, 0, 0].
	 */
	public int[] getScores() {
		int[] scores = new int[10];
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("scores",
								 new String[] {"score"},
								 null,
								 null,
								 null,
								 null,
								 "score DESC");
		
		if(cursor != null) {
			for(int i=0; cursor.moveToNext() && i<10; i++) {
				scores[i] = cursor.getInt(0);
			}
			cursor.close();
		}
		db.close();
		return(scores);
	}
	
	/**
	 * Replaces the whole table: it deletes every row, then inserts at most the first 10 entries,
	 * and the delete and inserts commit as one transaction.
	 */
	public void setScores(int[] scores) {
		int len = 10;
		if(scores.length <= 10) len = scores.length;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		db.delete("scores", null, null);
		ContentValues values = new ContentValues();
		for(int i=0; i<len; i++) {
			values.put("score", scores[i]);
			db.insert("scores", null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	/**
	 * Returns the rank the score gets (0 to 9), or -1 with nothing written if it does not beat the
	 * tenth score. For example, with [900, 800, 700, 600, ...] and score 750, the loop stops at
	 * i=2, shifts entries 2..8 down one slot, drops the old tenth, and returns 2. The strict
	 * comparison puts a tied score below the existing one.
	 */
	public int addScore(int score) {
		int rtn = -1;
		int[] scores = this.getScores();
		if(score > scores[9]) {
			for(int i=0; i<10; i++) {
				if(scores[i] < score) {
					for(int j=9; j>i; j--) {
						scores[j] = scores[j-1];
					}
					scores[i] = score;
					rtn = i;
					break;
				}
			}
			this.setScores(scores);
		}
		return(rtn);
	}
	
	/**
	 * The limit of 1 with the done, id ordering picks the least-played panel with the lowest id;
	 * null if the language has no panels.
	 */
	public DataBasePanel getNewPanel(String lang) {
		DataBasePanel panel = null;
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.query("panels", 
							     new String[] {"id",
		 								       "lang",
		 								       "theme",
		 								       "subject",
		 								       "panel",
		 								       "author",
		 								       "done"},
				 			     "lang=?",
				 			     new String[] {lang},
				 			     null,
				 			     null,
				 			     "done, id",
				 			     "1");
		
		if(cursor != null) {
		  if(cursor.moveToFirst()) {
			panel = new DataBasePanel(cursor.getInt(0));
			panel.lang = cursor.getString(1);
			panel.theme = cursor.getString(2);
			panel.subject = cursor.getString(3);
			panel.panel = cursor.getString(4);
			panel.author = cursor.getString(5);
			panel.done = cursor.getInt(6);
		  }
		  cursor.close();
		}
		db.close();
		return(panel);
	}

	/**
	 * Same pick as the one-argument version, restricted to one theme.
	 */
	public DataBasePanel getNewPanel(String lang, String theme) {
		DataBasePanel panel = null;
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.query("panels", 
							     new String[] {"id",
		 								       "lang",
		 								       "theme",
		 								       "subject",
		 								       "panel",
		 								       "author",
		 								       "done"},
				 			     "lang=? AND theme=?",
				 			     new String[] {lang, theme},
				 			     null,
				 			     null,
				 			     "done, id",
				 			     "1");

		
		if(cursor != null) {
		  if(cursor.moveToFirst()) {
			panel = new DataBasePanel(cursor.getInt(0));
			panel.lang = cursor.getString(1);
			panel.theme = cursor.getString(2);
			panel.subject = cursor.getString(3);
			panel.panel = cursor.getString(4);
			panel.author = cursor.getString(5);
			panel.done = cursor.getInt(6);
		  }
		  cursor.close();
		}
		db.close();
		return(panel);
	}
	
	/**
	 * A null lang counts solved panels across all languages.
	 */
	public int getSolvedPanels(String lang) {
		int rtn = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "SELECT count(id) FROM panels WHERE done>0";
		String[] args = null;
		if(lang != null) {
			sql += " AND lang=?";
			args = new String[] {lang};
		}
		Cursor cursor = db.rawQuery(sql, args);
		if(cursor != null) {
		  if(cursor.moveToFirst()) {
			  rtn = cursor.getInt(0);
		  }
		  cursor.close();
		}
		db.close();
		return(rtn);
	}
	
	public List<String> getPanelThemes(String lang) {
		List<String> rtn = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Ordering is applied only when lang is given; with null, themes of all languages come
		// back in whatever order SQLite yields.
		String sql = "SELECT distinct(theme) FROM panels";
		String[] args = null;
		if(lang != null) {
			sql += " WHERE lang=? ORDER BY theme";
			args = new String[] {lang};
		}
		Cursor cursor = db.rawQuery(sql, args);
		if(cursor != null) {
		  while(cursor.moveToNext()) {
			  rtn.add(cursor.getString(0));
		  }
		  cursor.close();
		}
		db.close();
		return(rtn);
	}
	
	/**
	 * Gives panel ids with the themes interleaved, least-played first.
	 */
	public List<Integer> getMixedPanels(String lang) {
		List<Integer> rtn = new ArrayList<Integer>();
		List<String> themes = this.getPanelThemes(lang);
		List<List<Integer>> panels = new ArrayList<List<Integer>>();
		HashMap<Integer, Integer> panelsDone = new HashMap<Integer, Integer>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Each theme's ids are read in done, id order, and done is recorded per id for the sort at
		// the end.
		for(int i=0; i < themes.size(); i++) {
			List<Integer> themePanels = new ArrayList<Integer>();
			panels.add(themePanels);
			String sql = "SELECT id, done FROM panels WHERE theme=? AND lang=? ORDER BY done, id";
			Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(themes.get(i)), String.valueOf(lang)});
			if(cursor != null) {
				  while(cursor.moveToNext()) {
					  themePanels.add(cursor.getInt(0));
					  panelsDone.put(cursor.getInt(0), cursor.getInt(1));
				  }
				  cursor.close();
			}
		}
		db.close();
		int currentTheme=0;
		// Round-robin: takes the head of each theme list in turn. An empty list is removed without
		// advancing, because the next list shifts into its index. For example, A=[1,2,3] and B=[7]
		// give 1, 7, 2, 3.
		while(panels.size() > 0) {
			List<Integer> themePanels = panels.get(currentTheme);
			if(themePanels.size() > 0) {
				rtn.add(themePanels.get(0));
				themePanels.remove(0);
				currentTheme++;
			} else {
				panels.remove(currentTheme);
			}
			if(currentTheme >= panels.size()) {
				currentTheme=0;
			}
		}
		boolean changed;
		// Bubble sort on done. It swaps only on a strict greater-than, so ids with equal done keep
		// their interleaved order and lower done values move to the front.
		do {
			changed = false;
			for(int i=1, top=rtn.size(); i<top; i++) {
				if(panelsDone.get(rtn.get(i-1)) > panelsDone.get(rtn.get(i))) {
					int aux = rtn.get(i);
					rtn.set(i, rtn.get(i-1));
					rtn.set(i-1, aux);
					changed = true;
				}
			}
		} while(changed);
		return(rtn);
	}
	
	/**
	 * The map is keyed by "id:lang", so each language keeps its own done value for an id.
	 */
	public HashMap<String, Integer> getDoneByPanel() {
		HashMap<String, Integer> rtn = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "SELECT id, done, lang FROM panels ORDER BY id";
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor != null) {
			rtn = new HashMap<String, Integer>();
		    while(cursor.moveToNext()) {
				  // For example, panel 12 in "es" is stored under "12:es"; (id, lang) is unique,
				  // so no entry overwrites another.
				  rtn.put(cursor.getInt(0) + ":" + cursor.getString(2), cursor.getInt(1));
		    }
		    cursor.close();
		}
		db.close();
		return(rtn);
	}
	
	/**
	 * True when the highest done in the table is 0, meaning no panel has been played.
	 */
	public boolean isFirstGame() {
		boolean rtn = false;
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "SELECT MAX(done) FROM panels";
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor != null) {
			if(cursor.moveToFirst()) {
				if(cursor.getInt(0) == 0) rtn = true;
			}
		    cursor.close();
		}
		db.close();
		return(rtn);
	}
	
}
