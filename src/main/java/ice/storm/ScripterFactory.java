package ice.storm;

import java.util.Enumeration;

/**
 * Knows the scripters by language and makes them.
 */
public interface ScripterFactory {

    /** A new scripter for the language, or null. */
    Scripter createScripter(String language);

    /** The info of the language's scripter, or null when there is none. */
    ScripterInfo getScripterInfo(String language);

    /** All ScripterInfos. */
    Enumeration getAllScripterInfos();
}
