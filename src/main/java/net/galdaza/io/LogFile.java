package net.galdaza.io;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

/**
 * A text file written line by line, such as a log or a list of x y values. Errors are written to
 * System.out, never thrown.
 * <p>
 * The file is created, or emptied, when it is opened. Writing after close() opens it again and
 * starts it anew, so a file that is closed and written again holds only what was written since
 * the last close (a histogram rewritten at each update, a calculation run again). close() on a
 * closed file does nothing.
 */
public class LogFile {

    protected String fileName;

    protected BufferedWriter writer = null;

    /** true once close() was called and nothing was written since */
    protected boolean closed = false;

    /** true when the file could not be opened; it is then not tried again */
    protected boolean failed = false;

    public LogFile(String fileName) {
        this.fileName = fileName;
        open();
    }

    protected void open() {
        try {
            // false empties an existing file, so each open starts the file anew.
            writer = new BufferedWriter(new FileWriter(fileName, false));
            closed = false;
        } catch (IOException e) {
            // writer stays null, so the text of later writes is dropped.
            failed = true;
            System.out.println(getClass().getName() + ": ERROR: opening log file: " + fileName + ": " + e);
        }
    }

    /**
     * Writes the text as a line.
     */
    public void write(String line) {
        write(line, true);
    }

    /**
     * Writes the text; with newLine the line ends after it, otherwise the next text continues the
     * line. Each ended line is flushed to the file.
     */
    public void write(String text, boolean newLine) {
        // Writing after close() reopens the file and empties it.
        if (closed) {
            open();
        }
        if (writer == null) {
            return;
        }
        try {
            writer.write(text);
            if (newLine) {
                writer.newLine();
                // Flushing each ended line puts it in the file at once; text written without
                // newLine waits for the next ended line or for close().
                writer.flush();
            }
        } catch (IOException e) {
            System.out.println(getClass().getName() + ": ERROR: writing log file: " + fileName + ": " + e);
        }
    }

    /**
     * Closes the file.
     */
    public void close() {
        if (writer == null) {
            // A second close(), or a file that never opened, does nothing.
            return;
        }
        try {
            writer.close();
        } catch (IOException e) {
            System.out.println(getClass().getName() + ": ERROR: closing log file: " + fileName + ": " + e);
        }
        writer = null;
        // Tells the next write to open the file again.
        closed = true;
    }

}
