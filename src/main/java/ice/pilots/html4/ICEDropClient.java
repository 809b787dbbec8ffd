package ice.pilots.html4;

/**
 * Takes the text dropped on a document pane, such as a url to show.
 */
public interface ICEDropClient {

    /**
     * payload is the dropped text, for example a url.
     */
    void packageDropped(String payload);
}
