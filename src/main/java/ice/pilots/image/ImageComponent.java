package ice.pilots.image;

import java.awt.Cursor;

/**
 * The component that shows an image pilot's image. Implementations are named
 * ice.pilots.image.&lt;toolkit&gt;.TheContainer and made by name.
 */
public interface ImageComponent {

    /**
     * Binds the component to the pilot whose image it shows.
     */
    void init(ThePilot pilot);

    void setCursor(Cursor cursor);

    /** The image or its size changed. */
    void updateYourself();
}
