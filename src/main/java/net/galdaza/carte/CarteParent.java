package net.galdaza.carte;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Shape;
import java.net.URL;

import net.galdaza.geog.GeogCoords;
import net.galdaza.geog.Position;
import net.galdaza.graphics3d.Sample4DSet;
import net.galdaza.graphics3d.Vect2D;
import net.galdaza.image.ColorScale;

/**
 * CarteParent interface
 * 
 * defines methods required by CarteParent instances
 */

public interface CarteParent {


    // interface definition

    public void writeMessage(String s);


    public URL getDocumentBase();
    
    
    public URL getCodeBase();


    public URL getUserDir();


    public double getEchelle();


    public double getAzimuthCorrection();
    
    
    public String getDistanceUnit();
    
        
    /**
     * CartePanel fits itself to this size when it has no image.
     */
    public Dimension getSize();
    
    
    public int getRefSize();
    



    // from Component
    public void repaint();
    
    public Color getForeground();
    
    public Color getBackground();
    

    // Carte parent class must implement here

    /**
     * set cursor position lat-lon text
     *
     * @param 	latitude	The latitude
     * @param 	longitude  	The longitude
     * @param 	elevation  	The elevation
     */
    public void setLatLonText(double latitude, double longitude, double elevation);
 

    /**
     * Multiplies the degrees-per-pixel value in CartePanel.getScale.
     */
    public double getScaleMultplier();


    public Vect2D alphanum2latlon(String alphaNumPosition, double latitude0, double longitude0);


    /**
     * Receives a context clipped to the image; CartePanel disposes it right after the call.
     */
    public void updateModeDisplay(Graphics graphics);

    
    public boolean isHardcopy();
    
    
    public void showDocument(URL url);


    /**
     * Gates link tracking on mouse moves and the opening of links on clicks.
     */
    public boolean allowActiveLinks();
    
    
    /**
     * Called on each resize with the panel size after it has been recomputed.
     */
    public void cartePanelResized(int width, int height);
    
    
    /**
     * When true and an image exists, the panel takes its size from its own bounds less the scale
     * strip.
     */
    public boolean imageIsResizable();


    /**
     * indicate whether Carte parent is for a geographic or experimental/synthetic non-geographic map
     *
     * */
    public boolean isGeographic();

    
    public boolean isApplet();
    
    /**
     * May return null; then no colour legend is made.
     */
    public ColorScale getColorScale();
    
 
    /**
     * CartePanel calls this with layer 0 and treats any exception as elevation 0.
     */
    public int getValueInImage(int x, int y, int iLayer);


    public Sample4DSet[][] getMapSamples(GeogCoords coords, Position[] positions, Shape zone, double sampleStepKm, boolean absValueFlag);


    public String getInfoFilePath();
    

    public String getParameter(String paramName);
    

}
