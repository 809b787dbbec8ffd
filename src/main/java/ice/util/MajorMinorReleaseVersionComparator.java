package ice.util;

/**
 * Orders Java versions by major, minor and release number, so "1.4.2_03" equals "1.4.2" but not
 * "1.4.1". The update after '_' does not count.
 */
public class MajorMinorReleaseVersionComparator extends MajorMinorVersionComparator {

    public MajorMinorReleaseVersionComparator() {
        // Major, minor and release count; the update after '_' never does.
        super(3);
    }
}
