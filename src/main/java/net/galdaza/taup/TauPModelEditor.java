package net.galdaza.taup;

import edu.sc.seis.TauP.TauModelLoader;
import edu.sc.seis.TauP.VelocityLayer;
import edu.sc.seis.TauP.VelocityModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * A modal dialog to edit a TauP ".nd" velocity model in a table: one row per line of depth (km),
 * Vp, Vs (km/s), density and optional Qp, Qs, and one row per discontinuity name line ("mantle",
 * "outer-core", "inner-core"), kept as it is. Save writes the .nd file and tells the listeners.
 */
public class TauPModelEditor {

    /**
     * Index into the columns array: 0 is depth, 1 Vp, 2 Vs.
     */
    protected static final int COLUMN_VS = 2;

    protected JDialog dialog;
    protected DefaultTableModel tableModel;
    protected JTable table;
    protected File ndModelFile;
    protected String modelName;
    protected boolean editSVelocityModel;
    protected boolean cancelled = true;
    protected ArrayList<TauPModelEditorListener> listeners = new ArrayList<>();

    /**
     * Constructs the editor for the given .nd file, or for the TauP model named by the file (e.g. "prem").
     * @param owner the owner frame, may be null.
     * @param editSVelocityModel if false, the Vs column is not editable.
     * @throws Exception if the velocity model cannot be read.
     */
    public TauPModelEditor(Frame owner, File ndModelFile, String title, boolean editSVelocityModel) throws Exception {

        // With no file, the name alone is used. Such a file usually does not exist, so the lines
        // come from the standard models.
        this.ndModelFile = ndModelFile != null ? ndModelFile : new File(PlanetDefaultTauPModels.EARTH.modelName());
        this.editSVelocityModel = editSVelocityModel;
        // Removes one known extension: "prem.nd" gives "prem" and "x.tvel" gives "x".
        modelName = this.ndModelFile.getName().replaceFirst("\\.(nd|taup|tvel)$", "");

        String[] columns = {TauPText.DEPTH, "Vp (km/s)", "Vs (km/s)", TauPText.DENSITY, "Qp", "Qs"};
        tableModel = new DefaultTableModel(columns, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Name rows are never editable. Vs is editable only when editSVelocityModel is
                // set.
                return !isNameRow(row) && (column != COLUMN_VS || TauPModelEditor.this.editSVelocityModel);
            }
        };
        for (String line : readModelLines()) {
            String[] row = new String[columns.length];
            // readModelLines drops blank lines, so tokens[0] is never empty here.
            String[] tokens = line.trim().split("\\s+");
            if (isNumber(tokens[0])) {
                // Tokens beyond six are dropped. Missing ones stay null, and a null Vp marks the
                // row as a name row.
                System.arraycopy(tokens, 0, row, 0, Math.min(tokens.length, row.length));
            } else {
                row[0] = line.trim();  // discontinuity name or comment, kept as it is, other cells null
            }
            tableModel.addRow(row);
        }
        table = new JTable(tableModel);

        dialog = new JDialog(owner, title + ": " + modelName, true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        JButton saveButton = new JButton(TauPText.SAVE);
        saveButton.addActionListener(e -> save());
        JButton cancelButton = new JButton(TauPText.CANCEL);
        cancelButton.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(saveButton);
        buttons.add(cancelButton);
        dialog.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.setSize(620, 500);
        dialog.setLocationRelativeTo(owner);
    }

    public void addTauPModelEditorListener(TauPModelEditorListener listener) {
        listeners.add(listener);
    }

    /**
     * Shows the dialog; returns when it is closed.
     */
    public void show() {
        dialog.setVisible(true);
    }

    /**
     * Returns true if the dialog was closed without saving.
     */
    public boolean wasCancelled() {
        return cancelled;
    }

    /** true if the given file is an existing, writable .nd file */
    protected static boolean isWritableNdFile(File file) {
        return file.isFile() && file.canWrite() && file.getName().endsWith(".nd");
    }

    /** true if the row holds a name line such as "mantle" rather than depth and values */
    protected boolean isNameRow(int row) {
        // A data line with only a depth also has a null Vp. It is treated as a name row and
        // written back unchanged.
        return tableModel.getValueAt(row, 1) == null;
    }

    /**
     * Accepts whatever Double.parseDouble accepts, including "NaN" and "Infinity". Null and empty
     * give false.
     */
    protected static boolean isNumber(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Reads the .nd lines from the file, else from the TauP standard models, else from the model's velocity layers. */
    protected ArrayList<String> readModelLines() throws Exception {
        Reader reader = null;
        // Only an existing .nd file is read as text. Other files are loaded through TauP below.
        if (ndModelFile.isFile() && ndModelFile.getName().endsWith(".nd")) {
            reader = new FileReader(ndModelFile);
        } else {
            // Standard models are looked up as resources under the TauP models package, by model
            // name.
            InputStream in = getClass().getResourceAsStream(TauPUtils.TAUP_MODELS_PACKAGE_NAME + "/" + modelName + ".nd");
            if (in != null) {
                reader = new InputStreamReader(in, "US-ASCII");
            }
        }
        ArrayList<String> lines = new ArrayList<>();
        if (reader != null) {
            try (BufferedReader br = new BufferedReader(reader)) {
                for (String line = br.readLine(); line != null; line = br.readLine()) {
                    if (line.trim().length() > 0) lines.add(line);
                }
            }
            return lines;
        }
        // If no .nd text was found, the lines are rebuilt from the loaded velocity model.
        VelocityModel vMod = TauModelLoader.load(ndModelFile.exists() ? ndModelFile.getPath() : modelName).getVelocityModel();
        String[] names = {"mantle", "outer-core", "inner-core"};
        double[] depths = {vMod.getMohoDepth(), vMod.getCmbDepth(), vMod.getIocbDepth()};
        String previous = null;
        for (VelocityLayer layer : vMod.getLayers()) {
            String top = formatLine(layer.getTopDepth(), layer.getTopPVelocity(), layer.getTopSVelocity(),
                    layer.getTopDensity(), layer.getTopQp(), layer.getTopQs());
            for (int i = 0; i < names.length; i++) {
                // Each name is added once, before the first layer whose top is at that depth. The
                // comparison needs an exact match, and depth 0 is excluded.
                if (names[i] != null && layer.getTopDepth() == depths[i] && layer.getTopDepth() > 0.0) {
                    lines.add(names[i]);
                    names[i] = null;
                    // Reset so the line after the name is always written, giving the same depth on
                    // both sides of the discontinuity.
                    previous = null;
                }
            }
            // A top line equal to the previous bottom line is skipped, so continuous boundaries
            // appear once and velocity jumps appear as two lines.
            if (!top.equals(previous)) lines.add(top);
            previous = formatLine(layer.getBotDepth(), layer.getBotPVelocity(), layer.getBotSVelocity(),
                    layer.getBotDensity(), layer.getBotQp(), layer.getBotQs());
            lines.add(previous);
        }
        return lines;
    }

    protected static String formatLine(double depth, double vp, double vs, double density, double qp, double qs) {
        // Locale.US keeps the decimal point. For example, depth 35 is written as 35.00 and Vp 5.8
        // as 5.80000.
        return String.format(Locale.US, "%9.2f %10.5f %9.5f %9.5f %9.1f %9.1f", depth, vp, vs, density, qp, qs);
    }

    /** Writes the table to the .nd file, tells the listeners and closes. */
    protected void save() {
        if (table.isEditing()) {
            // Stops any active edit, so the value being typed is in the model before the rows are
            // read.
            table.getCellEditor().stopCellEditing();
        }
        StringBuilder text = new StringBuilder();
        for (int row = 0; row < tableModel.getRowCount(); row++) {
            if (isNameRow(row)) {
                text.append(((String) tableModel.getValueAt(row, 0)).trim()).append(System.lineSeparator());
                continue;
            }
            for (int col = 0; col < tableModel.getColumnCount(); col++) {
                String value = (String) tableModel.getValueAt(row, col);
                value = value == null ? "" : value.trim();
                // An empty Qp ends the row, so a Qs after it is not written. Empty cells before
                // column 4 fail the number check.
                if (value.isEmpty() && col >= 4) {
                    break;  // Qp and Qs are optional, Qs only after Qp
                }
                if (!isNumber(value)) {
                    JOptionPane.showMessageDialog(dialog, TauPText.INVALID_NUMBER + ": " + (row + 1) + ", "
                            + tableModel.getColumnName(col) + ": " + value);
                    // On a bad cell nothing is written and the dialog stays open. The message
                    // counts rows from 1.
                    return;
                }
                // Cells are joined by two spaces, so the original spacing is not kept.
                text.append(col == 0 ? "" : "  ").append(value);
            }
            text.append(System.lineSeparator());
        }

        File file = ndModelFile;
        // The source is overwritten only if it is an existing writable .nd file. Otherwise the
        // user picks a file, offered as modelName.nd in the working directory.
        if (!isWritableNdFile(file)) {
            JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
            chooser.setDialogTitle(TauPText.SAVE_MODEL_AS);
            chooser.setSelectedFile(new File(System.getProperty("user.dir"), modelName + ".nd"));
            if (chooser.showSaveDialog(dialog) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            file = chooser.getSelectedFile();
        }
        // FileWriter replaces any existing file contents.
        try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
            out.print(text);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(dialog, TauPText.ERROR_WRITING + " " + file + ": " + e);
            return;
        }
        // Only a successful write clears cancelled.
        cancelled = false;
        // Iterates over a copy, so listeners may add or remove listeners while being told.
        for (TauPModelEditorListener listener : new ArrayList<>(listeners)) {
            listener.tauPModelFileUpdated(file);
        }
        dialog.dispose();
    }

}
