/*
 * Migrates settings kept in two plain-text files into LuckiestWheelDataBase, one file per
 * language. load reads up to two lines through FileIO. The first line is split on colons into
 * preference fields by ParsePrefsString, and the second into ten scores by ParseHighString; both
 * write into the shared static fields. importSettings then copies those static values into the
 * database and deletes each file it read.
 */
package net.soltelix.ruletaafortunadacore;

import android.content.Context;

import com.badlogic.androidgames.framework.FileIO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SettingsImporter 
{
	public static boolean soundEnabled = true;
	public static boolean musicEnabled = true;
	public static boolean disclaimerShown = false;
	public static boolean reviewRequestShown = false;
	public static int accumulated = 0;
	public static int nextPanel = 0;
	public static int maxPanel = 0;
	public static int gameLevel = 2;
	public static int gameMode = 2;
	public static int [] highscores = new int[10];
	
	/**
	 * Boolean.parseBoolean yields true only for "true" in any letter case and false for anything
	 * else, null included, so "yes" or "1" read as false.
	 */
	public static Boolean parseBoolean(String val, boolean dft) 
    {
        Boolean rtn;

        try 
        {
            rtn = Boolean.parseBoolean(val);
        } 
        catch (NumberFormatException e) 
        {
            rtn = dft;
        }
        
        return rtn;
    }

    /**
     * Returns dft when the text is not a decimal int: null, empty, "12a" or a value beyond the int
     * range such as "3000000000" all give dft.
     */
    public static Integer parseInt(String val, int dft) 
    {
        Integer rtn;

        try 
        {
            rtn = Integer.parseInt(val);
        } 
        catch (NumberFormatException e) 
        {
            rtn = dft;
        }

        return rtn;
    }
    
    /**
     * The field count selects the layout. A 5-field line lacks reviewRequestShown, so accumulated
     * and nextPanel sit at indexes 3 and 4; from six fields on, reviewRequestShown takes index 3,
     * and seven, eight and nine fields add maxPanel, gameLevel and gameMode at 6, 7 and 8. Any
     * other count changes nothing and returns false.
     */
    private static boolean ParsePrefsString(String line) 
    {	    	
		// split drops trailing empty strings, so "true:true:false:0:3:" yields five fields, not
		// six.
		String [] prefs = line.split(":");
		boolean rtn = true;
		
		if (prefs.length == 5)
		{
			soundEnabled = parseBoolean(prefs[0], true);
			musicEnabled = parseBoolean(prefs[1], true);
			disclaimerShown = parseBoolean(prefs[2], true);
			accumulated = parseInt(prefs[3], 0);
			nextPanel = parseInt(prefs[4], 0);			
		}
		else if (prefs.length == 6)
		{
			soundEnabled = parseBoolean(prefs[0], true);
			musicEnabled = parseBoolean(prefs[1], true);
			disclaimerShown = parseBoolean(prefs[2], true);
			reviewRequestShown = parseBoolean(prefs[3], false);
			accumulated = parseInt(prefs[4], 0);
			nextPanel = parseInt(prefs[5], 0);		
		}
		else if (prefs.length == 7)
		{
			soundEnabled = parseBoolean(prefs[0], true);
			musicEnabled = parseBoolean(prefs[1], true);
			disclaimerShown = parseBoolean(prefs[2], true);
			reviewRequestShown = parseBoolean(prefs[3], false);
			accumulated = parseInt(prefs[4], 0);
			nextPanel = parseInt(prefs[5], 0);
			maxPanel = parseInt(prefs[6], 0);			
		}
		else if (prefs.length == 8)
		{
			soundEnabled = parseBoolean(prefs[0], true);
			musicEnabled = parseBoolean(prefs[1], true);
			disclaimerShown = parseBoolean(prefs[2], true);
			reviewRequestShown = parseBoolean(prefs[3], false);
			accumulated = parseInt(prefs[4], 0);
			nextPanel = parseInt(prefs[5], 0);
			maxPanel = parseInt(prefs[6], 0);
			gameLevel = parseInt(prefs[7], 2);
		}
		else if (prefs.length == 9)
		{
			soundEnabled = parseBoolean(prefs[0], true);
			musicEnabled = parseBoolean(prefs[1], true);
			disclaimerShown = parseBoolean(prefs[2], true);
			reviewRequestShown = parseBoolean(prefs[3], false);
			accumulated = parseInt(prefs[4], 0);
			nextPanel = parseInt(prefs[5], 0);
			maxPanel = parseInt(prefs[6], 0);
			gameLevel = parseInt(prefs[7], 2);
			gameMode = parseInt(prefs[8], 2);
		}
		else
			rtn = false;
				
		return rtn;
    }
    
    /**
     * Only a line of exactly ten fields is used; otherwise highscores keeps its current values and
     * false is returned.
     */
    private static boolean ParseHighString(String line) 
    {	       	
		String [] highs = line.split(":");
		boolean rtn = false;
		
		if (highs.length == 10)
		{
			for (int i = 0; i < 10; i ++)
			{
				highscores[i] = parseInt(highs[i], 0);
			}
			rtn = true;
		}
				
		return rtn;
    }
    
    /**
     * Returns false only when opening or reading throws IOException; a missing or malformed line
     * is skipped and still counts as success, because the parsers' return values do not affect the
     * result.
     */
    private static boolean load(FileIO files, String filename)
    {
    	BufferedReader in = null;
        
        boolean rtn = true;
        
        try
        {
        	in = new BufferedReader(new InputStreamReader(files.readFile(filename)));
            
            String prefsLine = in.readLine();
            if (prefsLine != null)
            {
            	ParsePrefsString(prefsLine);
            }
            
            String highsLine = in.readLine();
            if (highsLine != null)
            {
            	ParseHighString(highsLine);
            }
        }
        catch(IOException e)
        {	        	
        	rtn = false;
        }
        finally
	    {
	        try 
	        {
	            if (in != null) 
	            {
	                in.close();
	            }
	        } 
	        catch (IOException e) 
	        {
	        }                
	    }
        
        return rtn;
    }
    
    public static void importSettings(Context context, FileIO files)
    {
		LuckiestWheelDataBase db = new LuckiestWheelDataBase(context);
		// Files and language codes pair by index: the first file's maxPanel is stored for "en",
		// the second's for "es".
		String [] settingFiles = {".luckiest-wheel", ".ruleta-afortunada"};
		String [] settingLangs = {"en", "es"};
		
		// Scores and maxPanel are reset before each file. Other values the second file lacks keep
		// what the first file set.
		for (int i = 0; i < settingFiles.length; i ++)
		{
			highscores = new int[10];
			maxPanel = 0;
			// When load fails nothing is written and the file is kept.
			if (load(files, settingFiles[i]))
			{
				db.setSetting("soundEnabled", Boolean.toString(soundEnabled));
				db.setSetting("musicEnabled", Boolean.toString(musicEnabled));
				db.setSetting("disclaimerShown", Boolean.toString(disclaimerShown));
				db.setSetting("reviewRequestShown", Boolean.toString(reviewRequestShown));
				db.setSetting("gameLevel", Integer.toString(gameLevel));
				db.setSetting("gameMode", Integer.toString(gameMode));
				// All ten slots are added, zeros included when the file had no usable score line.
				for (int j = 0; j < highscores.length; j ++)
					db.addScore(highscores[j]);
				db.setPanelsDone(settingLangs[i], maxPanel);
				// The file is deleted only after all of its values are in the database.
				files.deleteFile(settingFiles[i]);
			}
		}
    }
}
