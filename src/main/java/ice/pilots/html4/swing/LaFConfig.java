package ice.pilots.html4.swing;

/**
 * Where to draw the focus rectangle of a checkbox or radio button for one look and feel on one
 * JVM version: offsets added to the button's origin and size, or disabled to leave focus painting
 * to the look and feel. Configs are keyed by JVM version followed by look-and-feel class name.
 */
final class LaFConfig
{
    /** Type of checkbox configs. */
    static final int CHECKBOX = 0;
    /** Type of radio button configs. */
    static final int RADIO = 1;

    final int type;
    final String jvmVersion;
    final String lafClassName;
    final boolean enabled;
    final int xOffset;
    final int yOffset;
    final int widthOffset;
    final int heightOffset;

    /**
     * A config with no offsets that only enables or disables the custom focus rectangle.
     */
    LaFConfig(int type, String jvmVersion, String lafClassName, boolean enabled)
    {
        // A disabled config carries zero offsets; toString leaves them out and they are not meant
        // to be read.
        this(type, jvmVersion, lafClassName, enabled, 0, 0, 0, 0);
    }

    /**
     * An enabled config with the given offsets.
     */
    LaFConfig(int type, String jvmVersion, String lafClassName,
              int xOffset, int yOffset, int widthOffset, int heightOffset)
    {
        this(type, jvmVersion, lafClassName, true, xOffset, yOffset, widthOffset, heightOffset);
    }

    private LaFConfig(int type, String jvmVersion, String lafClassName, boolean enabled,
                      int xOffset, int yOffset, int widthOffset, int heightOffset)
    {
        this.type = type;
        this.jvmVersion = jvmVersion;
        this.lafClassName = lafClassName;
        this.enabled = enabled;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.widthOffset = widthOffset;
        this.heightOffset = heightOffset;
    }

    /**
     * The version directly followed by the class name, e.g. "1.4.2" then the class name, as
     * FocusIndicator.findLaFConfig looks configs up.
     */
    String getKey()
    {
        // There is no separator, so a lookup must join version and class name in the same way to
        // find the config.
        return jvmVersion + lafClassName;
    }

    /**
     * The name of the system property that holds custom configs of the type, without its
     * "ice.pilots.html4.swing." prefix.
     */
    static String getTypeAsString(int type)
    {
        switch (type) {
        case CHECKBOX:
            return "cbFocusIndConfig";
        case RADIO:
            return "rbFocusIndConfig";
        default:
            // An unknown type gets a readable label rather than a property name. It is only fit
            // for toString.
            return "type " + type;
        }
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("LaFConfig[")
            .append(getTypeAsString(type))
            .append(", jvmVersion=").append(jvmVersion)
            .append(", laf=").append(lafClassName)
            .append(", enabled=").append(enabled);
        // Offsets are printed only for enabled configs, because disabled ones hold zeros.
        if (enabled) {
            sb.append(", offsets x=").append(xOffset)
              .append(" y=").append(yOffset)
              .append(" width=").append(widthOffset)
              .append(" height=").append(heightOffset);
        }
        return sb.append(']').toString();
    }
}
