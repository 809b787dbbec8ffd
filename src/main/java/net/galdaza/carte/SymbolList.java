/*
 * Holds one named set of symbols placed by latitude and longitude. The constructor parses a
 * description string into settings: name, record format, data file, symbol type, color, size and
 * optional bounds. init then reads the data file line by line, turns each line into a CarteSymbol
 * through readLine, and has setCoordinates place every symbol on the panel. paint draws the
 * symbols only while the list is marked displayed and after init has filled the array. isInside
 * uses the optional bounds to decide whether the list is relevant to the panel's current view.
 */
package net.galdaza.carte;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

import net.galdaza.graphics3d.Vect2D;
import net.galdaza.io.GeneralInputStream;
import net.galdaza.util.StringExt;

public class SymbolList {

    public String name;
    public String format;
    public String fileURL;
    public int symbolType;
    public Color color;
    public double referenceSize;
    public URL documentBase;
    public boolean displayed = false;

    /**
     * Null until init runs; paint and setCoordinates do nothing while it is null.
     */
    protected CarteSymbol[] symbols = null;

    /**
     * Optional extent from description item 9, with x and width in longitude and y and height in
     * latitude; while it is null, isInside never rejects the list.
     */
    protected Rectangle2D.Double bounds = null;
    /**
     * Minimum share of the window's width that bounds must span for isInside to accept the list;
     * stays 1.0 unless item 9 supplies a value.
     */
    protected double boundsProportion = 1.0;

    public SymbolList (String symbolListDescription, double referenceSize, URL documentBase)
    throws Exception {
        // format = name, format, fileURL, symbolType, R, G, B, sizeFactor, displayed, latLonBounds
	//      0    1     2         3          4 5 6   7        8         9

        this.referenceSize = referenceSize;
        this.documentBase = documentBase;

        String[] items = StringExt.parse(symbolListDescription);

	// Items 0 to 7 are required and items 8 and 9 are optional. Every failure below prints the
	// description and throws a new Exception that does not carry the original cause.
	if (items.length < 8) {
	    System.out.println("ERROR: symbol list description does not have 8 elements: "
                               + symbolListDescription);
            throw new Exception();
	}

	// label
	try {
	    name = items[0];
	} catch (Exception e) {
	    System.out.println("ERROR: in name element of symbol list description: "
			       + symbolListDescription);
            throw new Exception();
	}

	// data format
	try {
	    format = items[1];
	} catch (Exception e) {
	    System.out.println("ERROR: in format element of symbol list description: "
			       + symbolListDescription);
            throw new Exception();
	}

	// fileURL
	try {
	    fileURL = items[2];
	} catch (Exception e) {
	    System.out.println("ERROR: in fileURL element of symbol list description: "
			       + symbolListDescription);
            throw new Exception();
	}

	// symbol type
	try {
	    symbolType = CarteSymbol.getTypeFor(items[3]);
	} catch (Exception e) {
	    System.out.println("ERROR: in symbol type element of symbol list description: "
			       + symbolListDescription);
            throw new Exception();
	}

	// color
	try {
            // Each component must parse as an int, and Color rejects values outside 0 to 255, so
            // both problems end in the same error.
            int r = (Integer.valueOf(items[4])).intValue();
            int g = (Integer.valueOf(items[5])).intValue();
            int b = (Integer.valueOf(items[6])).intValue();
	    color = new Color(r, g, b);
	} catch (Exception e) {
	    System.out.println("ERROR: in RGB elements of symbol list description: "
			       + symbolListDescription);
            throw new Exception();
	}

	// size
	try {
            double sizeFactor = (Double.valueOf(items[7])).doubleValue();
	    // The parameter, not the field, is scaled and rounded to a whole number: reference size 10
	    // with factor 1.26 gives 0.5 + 12.6 = 13.1, stored as 13.
	    this.referenceSize = (int)(0.5 + referenceSize * sizeFactor);
	} catch (Exception e) {
	    System.out.println("ERROR: in sizeFactor elements of symbol list description: "
			       + symbolListDescription);
            throw new Exception();
	}

	// displayed by default flag
	if (items.length > 8) {
            try {
                int val = (Integer.valueOf(items[8])).intValue();
                // Only the value 1 turns display on; any other integer leaves it off.
                displayed = (val == 1);
            } catch (Exception e) {
                System.out.println("ERROR: in display by default elements of symbol list"
                                   + " description: " + symbolListDescription);
                throw new Exception();
            }
	}

	// Lat Lon bounds: minLat,minLon ; maxLat,maxLon ; proportion
	if (items.length > 9) {

            try {

                // Item 9 splits on ';' into min corner, max corner and proportion, and each corner
                // splits on ',' into latitude then longitude; a missing part raises an index error
                // that is caught below.
                String[] itemsSet = StringExt.parse(items[9], ";");

                // min coords
                String[] itemsMin = StringExt.parse(itemsSet[0], ",");

                // max coords
                String[] itemsMax = StringExt.parse(itemsSet[1], ",");

                double mins[][] = new double[2][2];
                for (int i = 0; i < mins.length; i++) {
                    for (int j = 0; j < mins[i].length; j++) {
                        mins[i][j] = Double.valueOf(itemsMin[j]);
                    }
                }

                double maxs[][] = new double[2][2];
                for (int i = 0; i < maxs.length; i++) {
                    for (int j = 0; j < maxs[i].length; j++) {
                        maxs[i][j] = Double.valueOf(itemsMax[j]);
                    }
                }

                // A bounds item of 10,20;15,30;0.5 gives x 20, y 10, width 10 and height 5, so
                // longitude runs along x and latitude along y.
                bounds = new Rectangle2D.Double(mins[0][1], mins[0][0],
                          (maxs[1][1] - mins[0][1]), (maxs[1][0] - mins[0][0]));

                // minimum proportion of the window width the bounds must cover
                boundsProportion = Double.valueOf(itemsSet[2]);

            } catch (Exception e) {
                System.out.println("ERROR: in lat/long bounds elements of symbol list"
                                   + " description: " + symbolListDescription);
                throw new Exception();
            }
        }

    }

    public void print(Graphics graphics) {
	paint(graphics);
    }

    public void paint(Graphics graphics) {

	// Hidden lists, and lists whose symbols init has not loaded yet, draw nothing.
	if (!displayed) {
	    return;
	}

	if (symbols == null) {
	    return;
	}

	Graphics g = graphics;
	// The list color is set once, before any symbol draws.
	g.setColor(color);
	for (int i = 0; i < symbols.length; i++) {
	    symbols[i].paint(g);
	}
    }

    /**
     * initialize the symbol list: create symbols
     */
    protected void init(CartePanel panel, CarteParent carteParent) {
        // A Vector collects the symbols because their count is unknown until the whole file has
        // been read.
        Vector newSymbols = new Vector();
        try {
            // If opening or reading fails, the error is printed and the symbols decoded so far are
            // still kept.
            InputStream is = GeneralInputStream.openStream(documentBase, fileURL, true);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String inputString;
            // read all lines, decode, and create symbols
            while ((inputString = br.readLine()) != null) {
                // Lines starting with '#' and blank lines are skipped; a line that readLine cannot
                // decode is dropped without stopping the read.
                if (!inputString.startsWith("#") && inputString.trim().length() != 0) {
                    // decode input and add new symbol to symbols vector
                    try {
                        CarteSymbol symbol = readLine(inputString, carteParent);
                        newSymbols.addElement(symbol);
                    } catch (Exception e) {
                    // skip illegal input line
                    }
                }
            }
            br.close();
        } catch (Exception e) {
            System.out.println("ERROR: reading symbol list file: " + fileURL);
            System.out.println(e);
        }
        // The array is built even after a read error, so symbols is not null once init returns and
        // paint can draw a partial list.
        symbols = new CarteSymbol[newSymbols.size()];
        newSymbols.copyInto(symbols);
        // Coordinates are set at once, so the new symbols can be painted without a separate call.
        setCoordinates(panel);
    }

    /**
     * Passes the panel to each symbol so it can compute its own position; does nothing before
     * init.
     */
    protected void setCoordinates(CartePanel panel) {

	if (symbols == null) {
	    return;
	}

	for (int i = 0; i < symbols.length; i++) {
	    symbols[i].setCoordinates(panel);
	}
    }

    /**
     * Decodes one data line according to format and returns a symbol of this list's type and
     * color. Fields a format does not supply keep their defaults: 0 for position, depth and depth
     * error, and 1 for scale. An unrecognised format therefore yields a symbol at latitude 0,
     * longitude 0.
     */
    CarteSymbol readLine(String inputString, CarteParent carteParent)
    throws Exception {

	double lat = 0.0;
	double lon = 0.0;
	double depth = 0.0;
	double depthError = 0.0;
	double scale = 1.0;
	// token counts the fields consumed, so the error message shows how far decoding got before it
	// failed.
	int token = 0;

	try {

	    if (format.equalsIgnoreCase("CATASEISM3")) {

                // year, month, day, latitude, longitude, depth [, scale]

		String[] items = StringExt.parse(inputString);
                String year = items[token++];
                String month = items[token++];
                String day = items[token++];
		lat = (Double.valueOf(items[token++])).doubleValue();
		lon = (Double.valueOf(items[token++])).doubleValue();
		depth = (Double.valueOf(items[token++])).doubleValue();
		// A scale is used only if it contains a decimal point, and it is divided by 3: 4.5 gives
		// 1.5, while an integer such as 5 leaves scale at 1.
		if (items.length > token) {
		    // get scale
		    String scaleInput = items[token++];
		    if (scaleInput.indexOf('.') >= 0) {
			// assume this is a decimal scale, as for CATASEISM
                        scale = (Double.valueOf(scaleInput)).doubleValue() / 3.0;
		    }
		}

	    } else if (format.equalsIgnoreCase("CATASEISM2")) {

                // date, time, latitude, longitude [, scale]

		String[] items = StringExt.parse(inputString);
                // Date and time are read only to move token past them.
                String date = items[token++];
                String time = items[token++];
		lat = (Double.valueOf(items[token++])).doubleValue();
		lon = (Double.valueOf(items[token++])).doubleValue();
		if (items.length > token) {
		    // get scale
		    String scaleInput = items[token++];
                    scale = (Double.valueOf(scaleInput)).doubleValue() / 3.0;
		}

	    } else if (format.equalsIgnoreCase("CATASEISM0")) {

                // date, latitude, longitude [, scale]

		String[] items = StringExt.parse(inputString);
                String date = items[token++];
		lat = (Double.valueOf(items[token++])).doubleValue();
		lon = (Double.valueOf(items[token++])).doubleValue();
		if (items.length > token) {
		    // get scale
		    String scaleInput = items[token++];
                    scale = (Double.valueOf(scaleInput)).doubleValue() / 3.0;
		}

	    } else if (format.equalsIgnoreCase("CATASEISM")) {

		String[] items = StringExt.parse(inputString);
                String date = items[token++];
		lat = (Double.valueOf(items[token++])).doubleValue();
		lon = (Double.valueOf(items[token++])).doubleValue();
		// Depth in this format is stored negated.
		depth = -(Double.valueOf(items[token++])).doubleValue();
		if (items.length > token) {
		    // get scale
		    String scaleInput = items[token++];
                    scale = (Double.valueOf(scaleInput)).doubleValue() / 3.0;
		}


	    } else if (format.equalsIgnoreCase("LAZARET")) {

		String[] items = StringExt.parse(inputString);

		// The grid name, together with the two numbers after the two skipped tokens, is converted
		// by carteParent; x of the result becomes latitude and y becomes longitude.
		String gridName = items[token++];
                token++;
                token++;

                // convert alphanumeric grid coordinate to lat/lon
                Vect2D loc = carteParent.alphanum2latlon(gridName,
			Double.valueOf(items[token++]).doubleValue(),
			Double.valueOf(items[token++]).doubleValue());
		lat = loc.x;
		lon = loc.y;

		depth = (Double.valueOf(items[token++])).doubleValue();  // depth
		token++;  // skip next token


	    } else if (format.equalsIgnoreCase("VOLCAN")) {

		// latitude
		lat = (Double.valueOf(inputString.substring(61, 67).trim())).doubleValue();
		// Latitude comes from zero-based characters 61 to 66; an S at 68 makes it negative.
		if (inputString.substring(68, 69).equalsIgnoreCase("S")) {
		    lat *= -1.0;
		}
		// longitude
		lon = (Double.valueOf(inputString.substring(70, 77).trim())).doubleValue();
		// Longitude comes from characters 70 to 76; a W at 78 makes it negative.
		if (inputString.substring(78, 79).equalsIgnoreCase("W")) {
		    lon *= -1.0;
		}
		// Depth error is read from characters 80 to 84, so a line shorter than 85 characters
		// throws and is reported below.
		depthError = (Double.valueOf(inputString.substring(80, 85).trim())).doubleValue();
	    }

	} catch (Exception e) {
	    System.out.println("ERROR: reading symbol line: token: "
			       + token + " in format: " + format);
	    System.out.println("> " + inputString);
            // init catches this plain Exception and skips the line.
            throw new Exception();
	}

	// scale the reference symbol size
	double size = referenceSize * scale;

	// Size is the rounded reference size times scale; for example, 13 times 1.5 gives 19.5.
	return new CarteSymbol(symbolType, lat, lon, depth, depthError, color, size, true);
    }

    /**
     * Decides whether the list belongs among the buttons for the current view. A displayed list,
     * or one without bounds, always qualifies. Otherwise its bounds must intersect the panel's
     * window, compared on the same x/y axes, and span at least boundsProportion of the window's
     * width.
     */
    public boolean isInside(CartePanel panel) {

	// displayed is always OK
	if (displayed || bounds == null) return(true);

	Rectangle2D.Double windowGeoBounds = panel.getLatLonBounds();
        if (!windowGeoBounds.intersects(bounds)) {
	    return(false);
        }
        // With a bounds width of 10 and a proportion of 0.5, a window 30 wide needs 15 and hides
        // the list, while a window 18 wide needs only 9 and shows it.
        if (bounds.width < boundsProportion * windowGeoBounds.width) {
	    return(false);
	} else {
	    return(true);
	}
    }

} // end of class SymbolList
