package ice.storm;

/**
 * One entry of a viewport's back or forward history.
 */
public interface HistoryEntry {

    String getURL();

    void setURL(String url);

    /**
     * Keeps the given post data with the entry; the array passed is the one used.
     */
    void setPostData(byte[] postData);
}
