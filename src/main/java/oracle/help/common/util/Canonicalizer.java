package oracle.help.common.util;

/**
 * Normalizes path and URL strings: backslashes become forward slashes, and files are joined to
 * paths with exactly one separator between them.
 */
public class Canonicalizer
{
  /**
   * Returns the path with every '\' replaced by '/', or null for a null path.
   */
  public static String fixSeparators(String path)
  {
    if (path == null)
      return null;
    return path.replace('\\', '/');
  }

  /**
   * Joins a file name to a path with a single '/' between them, after fixing the separators of
   * both. A null or empty path gives the file alone, a null file gives the path alone.
   */
  public static String appendFileToPath(String path, String file)
  {
    path = fixSeparators(path);
    file = fixSeparators(file);

    // The file is checked first, so a null file returns the path as it is, even when the path is
    // null too.
    if (file == null || file.length() == 0)
      return path;
    if (path == null || path.length() == 0)
      return file;

    boolean pathEnds = path.endsWith("/");
    boolean fileStarts = file.startsWith("/");
    // When both sides have a slash, one is dropped, so "a/" and "/b" give "a/b".
    if (pathEnds && fileStarts)
      return path + file.substring(1);
    if (pathEnds || fileStarts)
      return path + file;
    // With no slash on either side one is added, so "a" and "b" give "a/b".
    return path + "/" + file;
  }

  private Canonicalizer()
  {
  }
}
