package ice.pilots.html4.swing;

import ice.debug.Debug;
import ice.util.Defs;
import ice.util.JavaVersion;
import ice.util.alg.HashArray;

import java.awt.Color;
import java.awt.Graphics;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.UIManager;

/**
 * Helpers for choosing and drawing focus indicators per JVM version and look and feel.
 */
public class FocusIndicator {
	
	static private String jvmMajMinVersion; //e.g. 1.4 or 1.3
	static private String jvmMajMinSubVersion;
	static {
		// Requires at least three version parts. For example, parts {1,4,2} give "1.4" and
		// "1.4.2".
		int[] version = JavaVersion.getVMVersion().getParts();
		//build the major.minor and major.minor.sub version strings.
		StringBuffer versStr = new StringBuffer();
		versStr.append(version[0]);
		versStr.append('.');
		versStr.append(version[1]);
		jvmMajMinVersion = versStr.toString();
		versStr.append('.');
		versStr.append(version[2]);
		jvmMajMinSubVersion = versStr.toString();
	}

	/**
	 * Pick the appropriate LaFConfig for the current jvm version and platform.
	 * @param configs available LaFConfigs keyed by jvm version and LaF class name
	 * @param defaultConfig LaFConfig used if no matching LaFConfig found given lookup criteria
	 * @return LaFConfig
	 */
	static LaFConfig findLaFConfig(HashArray configs, LaFConfig defaultConfig)
	{
		LaFConfig config = null;
		String lafClass = 
			UIManager.getLookAndFeel().getClass().getName();
		
		/*
		 * Force the CLASSIC win laf when swing.noxp is set.
		 */
		if( (jvmMajMinSubVersion.equals("1.4.2") || JavaVersion.isV15orGreater())
		    && lafClass.equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel") 
		    && Defs.sysProperty("swing.noxp") != null){
			lafClass = "com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel";
		}
		// Keys join version and class name without a separator, e.g. "1.4.2" followed by the class
		// name. The exact sub-version is tried first, then major.minor, then the default.
		String key = jvmMajMinSubVersion+lafClass;
		Object cf = configs.get(key);
		if(cf != null)
		{
			config = (LaFConfig)cf;
		}
		else
		{
			key = jvmMajMinVersion+lafClass;
			cf = configs.get(key);
			if(cf  != null) 
			{
					config = (LaFConfig)cf;
			}
			else
			{
				config = defaultConfig;
				if(Debug.trace)
				{
					String errMsg = new StringBuffer()
					.append("LaFConfig not found for jvmVersion: '")
					.append(jvmMajMinVersion).append("', classname: '")
					.append(lafClass)
					.append("'.\nUsing DEFAULT LaFConfig.")
					.toString();
					Debug.trace(errMsg);
				} 
			}
		}
		if(Debug.all)
		{
			Debug.trace(new StringBuffer()
					.append("Found LaFConfig for specified jvmVersion: '")
					.append(jvmMajMinVersion)
					.append("' and lafClassName: '")
					.append(lafClass)
					.append("': \n")
					.append(config)
					.toString());
		}
		return config;
	}


	/**
	 * Parse input String of comma separated values and populate HashArray with <br>
	 * resulting entries.
	 * <pre>
	 * Enabled or disable:
	 *   jvmVersion,laFClassname,none
	 * Offsets, e.g.
	 *   1.3,com.sun.java.swing.plaf.windows.WindowsLookAndFeel,1,2,1,1
	 * Note that format after jvmVersion: supports alternative CSV formats
	 * </pre>
	 * @param type focus indicator type of the created configs
	 * @param args comma delimited set of properties matching format indicated above
	 * @return HashArray keyed w/ the LaFConfig key
	 *         and valued w/ instance of LaFConfig
	 */
	static HashArray parseCustomConfigs(int type, String args)
	{
		if(args == null) 
		{
			return new HashArray(0);
		}
		
		// StringTokenizer skips empty fields, so ",," counts as one separator.
		StringTokenizer st = new StringTokenizer(args, ",");
		HashArray retConfigs = new HashArray(4);
		try
		{
			// Records follow each other: 3 tokens for "none", otherwise 7. The loop ends when
			// tokens run out, and an incomplete trailing record is dropped silently. For example,
			// "1.3,A,none,1.4,B,1,2,1,1" yields two configs.
			for(;;) {
				String argStr = st.nextToken();
				//
				String version = argStr;
				//
				argStr = st.nextToken();
				String laf = argStr;
				//create new Config
				LaFConfig customConfig;
				//
				argStr = st.nextToken();
				if(argStr.equalsIgnoreCase("NONE")) //check for enabled=false
				{
					customConfig = new LaFConfig(type, version, laf, false);
					retConfigs.put(customConfig.getKey(), customConfig);
					if(Debug.all)
					{
						String msg = 
							new StringBuffer()
							.append("Custom focusIndicatorConfig created from system property:\n")
							.append(customConfig.toString())
							.toString();
						Debug.trace(msg);
					}
					continue;
				}
				//
				int x = Integer.parseInt(argStr);
				//
				argStr = st.nextToken();
				int y = Integer.parseInt(argStr);
				//
				argStr = st.nextToken();
				int w = Integer.parseInt(argStr);
				//
				argStr = st.nextToken();
				int h = Integer.parseInt(argStr);
				//complete creation of customConfig
				customConfig = new LaFConfig(type, version, laf, x, y, w, h);
				retConfigs.put(customConfig.getKey(), customConfig);
				//
				if(Debug.all)
				{
					String msg = 
						new StringBuffer()
						.append("Custom focusIndicatorConfig created from system property:\n")
						.append(customConfig.toString())
						.toString();
					Debug.trace(msg);
				}
			}
		}
		catch(NoSuchElementException e){}
		catch(NumberFormatException e)
		{
			if(Debug.trace){
				String typeName = LaFConfig.getTypeAsString( type );
				String errMsg = new StringBuilder()
					.append("Incorrect format error while parsing '...")
					.append( typeName )
					.append("' system property.")
				    .append("\nExpected format is: \n")
				    .append("'jvmVersion(String),lookAndFeelClassname(String),enabled(String='none')")
					.append(" OR xOffset(int),yOffset(int),widthOffest(int),heightOffset(int), etc.'")
					.append("\nParsing of '...'").append( typeName ).append( "' aborted.").toString();
				Debug.trace(errMsg);
			}
		}
		return retConfigs;
	}
	
	/**
	 * Draw a dotted focus rectangle in XOR mode
	 * @param g the graphics context for the focus painting
	 * @param x x location
	 * @param y y location
	 * @param width width
	 * @param height height
	 */
	static void drawFocusRect(Graphics g, int x, int y, int width, int height)
	{
		Color origColor = g.getColor();
		
		g.setColor(Color.black);
		// XOR mode means drawing the same rectangle twice restores the pixels underneath.
		g.setXORMode(Color.white);
		// Draw the top lines
        for(int xInc = x+1; xInc < width - 1 ; xInc +=2)
        {
			  g.drawLine(xInc, y, xInc, y);
		  }  
      // Draw the bottom lines
		for(int xInc = x+1; xInc < width - 1 ; xInc +=2) 
		{
			g.drawLine(xInc, height - 1, xInc, height - 1);
		}
		// Draw the left lines
		for(int yInc = y+1; yInc < height -1 ; yInc +=2) 
		{
			g.drawLine(x, yInc, x, yInc);
		}
		// Draw the right lines
		for(int yInc = y+1; yInc < height - 1 ; yInc +=2) 
		{
			g.drawLine(width - 1, yInc, width - 1, yInc);
		}

		// Restores paint mode and the caller's colour.
		g.setPaintMode();
		g.setColor(origColor);
	}

}
