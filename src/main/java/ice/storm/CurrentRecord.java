package ice.storm;

/**
 * The location a viewport shows now, with the data it was posted with (null for none).
 */
class CurrentRecord {

    final String loc;
    /**
     * Null when nothing was posted; the array is held as given, not copied.
     */
    final byte[] postData;

    CurrentRecord(String loc, byte[] postData) {
        this.loc = loc;
        this.postData = postData;
    }
}
