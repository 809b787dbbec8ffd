package net.galdaza.carte;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenuItem;

import net.galdaza.swing.ApplicationJComp;
import net.galdaza.swing.JBasicFrame;
import net.galdaza.swing.SwingText;

/**
 * Carte map program frame.
 *
 */

public class CarteFrame extends JBasicFrame  {

protected Carte carte = null;
protected JMenuItem menuItemFileOpen = null;


public CarteFrame (Carte carte, ApplicationJComp ajComp, String title, boolean exitOK, Image iconImage) {

    // use defaults
    super (ajComp, title, exitOK, iconImage);

  this.carte = carte;

}


/**
 * Actions to be taken when window is closing
 */
public void windowIsClosing() {

    // Closing the window runs the application's cleanup through parentApp.
    parentApp.cleanUp();

}

/**
 * Prints image of current frame in passed Graphics context.
 * <p>
 * This method passes call to <CODE>ApplicationJComp.print(Graphics)</CODE>.
 *
 */
public void display(Graphics g, boolean doFrameBounds) {

    // note: here we have to use print() not paint for printing to work
    parentApp.print(g);

}


protected void initMenuBar() {

    // menuFile is expected to exist after the superclass builds the menu bar.
    super.initMenuBar();


    // make new menu items
    menuItemFileOpen = null;

    // create File menu items, only when not running as applet
    if (carte != null && !carte.isApplet()) {
      menuItemFileOpen = new JMenuItem(SwingText.OPEN + "...");
      menuItemFileOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {

              String initialDir = null;
              try {
                // If the property file name cannot give a parent directory, initialDir stays null
                // and the chooser uses its default.
                initialDir = (new File(carte.getPropertyFileName())).getParent();
              } catch (Exception e) {
              }
              // The flag overrides the directory of the current property file.
              if (Carte.CONCOURS_CLUGE) {
            	  initialDir = System.getProperty("java.class.path");
	            	System.out.println("TEMP! Using Marcel concours cluge: " + initialDir);
	            }
	            String propertyFileFullPathName = carte.promptForPropertiesFile(initialDir);
	            // Cancelling the chooser leaves the current properties and display unchanged.
	            if (propertyFileFullPathName != null) {
                    // the chosen file name is used as base for reading properties
                    carte.setPropertyFileName(propertyFileFullPathName);
                    // Same reload, init() and start() sequence as on the first activation in
                    // Carte.
                    carte.reloadProperties();
                    carte.getApplicationJComp().init();
                    carte.getApplicationJComp().start();
              }

            }}
      );

    }

    // file menu items
    if (menuItemFileOpen != null) {
      // insert menu item before the last File menu item
      int pos = menuFile.getMenuComponentCount() - 1;
      // count - 1 inserts before the last item, e.g. index 2 in a 3-item menu. An empty menu gives
      // -1, so the item is appended instead.
      if (pos >= 0) {
        menuFile.insert(menuItemFileOpen, pos);
      } else {
        menuFile.add(menuItemFileOpen);
      }
    }

}


} // end class CarteFrame
