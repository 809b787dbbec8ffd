package oracle.help.java.util;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads the images of the help system and keeps the icon image of its windows.
 */
public class ImageLoader {
  private ImageLoader() {
  }

  /**
   * Loads an image fully.
   *
   * @return the image, or null if the URL is null or the image cannot be read
   */
  public static Image loadImage(URL imageURL) {
    if (imageURL == null) {
      return null;
    }
    ImageIcon icon = new ImageIcon(imageURL);
    // ImageIcon waits for loading to finish. Any status but COMPLETE, as for a missing or
    // unreadable file, gives null.
    if (icon.getImageLoadStatus() != MediaTracker.COMPLETE) {
      return null;
    }
    return icon.getImage();
  }

  /**
   * Loads an image resource of a class, named relative to the class's package.  A missing
   * resource gives a blank placeholder image.
   */
  public static Image loadImage(Class<?> loadClass, String resourceName) {
    Image image = null;
    if ((loadClass != null) && (resourceName != null)) {
      image = loadImage(loadClass.getResource(resourceName));
    }
    if (image == null) {
      // The 16x16 ARGB image starts fully transparent, so a missing icon shows as blank space, not
      // as an error.
      image = new BufferedImage(_PLACEHOLDER_SIZE, _PLACEHOLDER_SIZE,
                                BufferedImage.TYPE_INT_ARGB);
    }
    return image;
  }

  /**
   * Sets the icon image of the help windows; null gives them the platform's default icon.
   */
  public static void setIconImage(Image iconImage) {
    // Volatile, so an icon set on one thread is seen by windows created on another.
    _iconImage = iconImage;
  }

  /**
   * Returns the icon image of the help windows, or null.
   */
  public static Image getIconImage() {
    return _iconImage;
  }

  private static final int _PLACEHOLDER_SIZE = 16;

  private static volatile Image _iconImage;
}
