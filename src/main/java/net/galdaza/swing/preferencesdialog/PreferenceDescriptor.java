/*
 * Describes one preference editor: it keeps a key, label, type code, width and initial values,
 * builds the matching Swing editor on request and reads the editor's current value back as text.
 * createComponent must run before getValue returns anything but an empty string; PreferencesPane
 * calls it while building its rows. setListener may be called before or after the editor exists,
 * because createComponent and setListener each attach the listener once the editor is there. The
 * nested DoubleFormatter backs the number field, and DateTimeField is the spinner row used for
 * date pickers.
 */
package net.galdaza.swing.preferencesdialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.ParseException;
import java.time.YearMonth;
import java.util.Calendar;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatter;

/**
 * One row of a PreferencesPane: a key, a label, a type of editor and its initial values. Value
 * arrays by type: CHECK_BOX {Boolean}; COMBO_BOX* {selected String, String[] items};
 * DATE_TIME_PICKER {Calendar}; FORMATTED_TEXT_FIELD_DOUBLE {Double}; FORMATTED_TEXT_FIELD_STRING
 * {String}. A SEPARATOR has no key and shows its label as a heading.
 */
public class PreferenceDescriptor {

    /**
     * Type codes read by createComponent; SEPARATOR and any unlisted code fall to its default
     * case, which returns null and leaves component null.
     */
    public static final int SEPARATOR = 0;
    public static final int CHECK_BOX = 1;
    public static final int COMBO_BOX = 2;
    public static final int COMBO_BOX_EDITABLE = 3;
    public static final int COMBO_BOX_EDITABLE_W_FILE_CHOOSER = 4;
    public static final int DATE_TIME_PICKER = 5;
    public static final int FORMATTED_TEXT_FIELD_DOUBLE = 6;
    public static final int FORMATTED_TEXT_FIELD_STRING = 7;

    /** put before a label to indent it under a separator */
    public static final String INDENT = "    ";

    protected String key;
    protected String label;
    protected int type;
    protected int columns;
    /**
     * Read only through value(i), so a null or short array yields null rather than an exception.
     */
    protected Object[] values;
    protected ActionListener listener;
    /** the editor, named with the key, made by createComponent */
    protected JComponent component;

    /** A separator or heading. */
    public PreferenceDescriptor(String label, int type) {
        // The null key makes PreferencesPane.addValues skip this descriptor.
        this(null, label, type, 0, null);
    }

    public PreferenceDescriptor(String key, String label, int type, Object[] values) {
        this(key, label, type, 0, values);
    }

    /**
     * @param columns width of text fields and combo box editors in characters, 0 for the default
     */
    public PreferenceDescriptor(String key, String label, int type, int columns, Object[] values) {
        this.key = key;
        this.label = label;
        this.type = type;
        this.columns = columns;
        this.values = values;
    }

    /** The editor made for this descriptor sends its action events, with itself as source, to the listener. */
    public void setListener(ActionListener listener) {
        this.listener = listener;
        // When the editor is not made yet, createComponent attaches the listener later instead.
        if (component != null) {
            addListener();
        }
    }

    protected Object value(int i) {
        // E.g. values {Boolean.TRUE} gives value(0) = TRUE and value(1) = null.
        return values != null && values.length > i ? values[i] : null;
    }

    protected void addListener() {
        // JFormattedTextField is a JTextField subclass, so the number field takes the JTextField
        // branch.
        if (component instanceof JComboBox) {
            ((JComboBox) component).addActionListener(listener);
        } else if (component instanceof JCheckBox) {
            ((JCheckBox) component).addActionListener(listener);
        } else if (component instanceof JTextField) {
            ((JTextField) component).addActionListener(listener);
        } else if (component instanceof DateTimeField) {
            ((DateTimeField) component).addActionListener(listener);
        }
    }

    /** Makes the editor; returns what the pane shows, the editor itself or a panel holding it. */
    protected JComponent createComponent() {
        JComponent shown;
        switch (type) {
        case CHECK_BOX:
            // Only a Boolean TRUE ticks the box; null or the string "true" leaves it clear.
            shown = component = new JCheckBox("", Boolean.TRUE.equals(value(0)));
            break;
        case COMBO_BOX:
        case COMBO_BOX_EDITABLE:
        case COMBO_BOX_EDITABLE_W_FILE_CHOOSER:
            // A String[] counts as an Object[] here, so items may be given as strings; anything
            // else gives an empty list.
            final JComboBox combo = new JComboBox(value(1) instanceof Object[] ? (Object[]) value(1) : new Object[0]);
            combo.setEditable(type != COMBO_BOX);
            Object selected = value(0);
            if (selected != null) {
                // A non-editable combo ignores setSelectedItem for an item not in its list, so the
                // selection is appended first.
                if (((DefaultComboBoxModel) combo.getModel()).getIndexOf(selected) < 0) {
                    combo.addItem(selected);
                }
                combo.setSelectedItem(selected);
            }
            // columns sets only the width of the editable combo's text editor; non-editable combos
            // keep their natural width.
            if (combo.isEditable() && columns > 0 && combo.getEditor().getEditorComponent() instanceof JTextField) {
                ((JTextField) combo.getEditor().getEditorComponent()).setColumns(columns);
            }
            // component is the combo even when a panel is shown, so setName, addListener and
            // getValue all act on the combo.
            shown = component = combo;
            if (type == COMBO_BOX_EDITABLE_W_FILE_CHOOSER) {
                JButton button = new JButton("...");
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        JFileChooser chooser = new JFileChooser();
                        // getValue returns the editor text; empty text gives a file that does not
                        // exist, and the chooser then opens at its default folder.
                        File current = new File(getValue());
                        if (current.exists()) {
                            chooser.setSelectedFile(current);
                        }
                        if (chooser.showOpenDialog(combo) == JFileChooser.APPROVE_OPTION) {
                            String path = chooser.getSelectedFile().getPath();
                            // Avoids a duplicate entry when the same path is picked again.
                            if (((DefaultComboBoxModel) combo.getModel()).getIndexOf(path) < 0) {
                                combo.addItem(path);
                            }
                            combo.setSelectedItem(path);
                        }
                    }
                });
                shown = new JPanel(new BorderLayout(2, 0));
                shown.add(combo, BorderLayout.CENTER);
                shown.add(button, BorderLayout.EAST);
            }
            break;
        case DATE_TIME_PICKER:
            // A null calendar makes DateTimeField start at the current time.
            shown = component = new DateTimeField((Calendar) value(0));
            break;
        case FORMATTED_TEXT_FIELD_DOUBLE:
            JFormattedTextField field = new JFormattedTextField(new DoubleFormatter());
            // Any Number becomes a Double, e.g. Integer 5 becomes 5.0 and is shown as "5"; a
            // non-number leaves the field empty.
            field.setValue(value(0) instanceof Number ? Double.valueOf(((Number) value(0)).doubleValue()) : null);
            field.setColumns(columns > 0 ? columns : 10);
            shown = component = field;
            break;
        case FORMATTED_TEXT_FIELD_STRING:
            shown = component = new JTextField(value(0) == null ? "" : value(0).toString(), columns > 0 ? columns : 10);
            break;
        default:
            return null;
        }
        // The name lets DialogPanel.getComponentByName find the editor by key.
        component.setName(key);
        if (listener != null) {
            addListener();
        }
        return shown;
    }

    /** The value shown now, as text; edits still being typed are taken. */
    protected String getValue() {
        if (component instanceof JCheckBox) {
            return String.valueOf(((JCheckBox) component).isSelected());
        } else if (component instanceof JComboBox) {
            JComboBox combo = (JComboBox) component;
            // Editable combos read the editor's item, so text typed but not yet confirmed is
            // returned.
            Object item = combo.isEditable() ? combo.getEditor().getItem() : combo.getSelectedItem();
            return item == null ? "" : item.toString();
        } else if (component instanceof JFormattedTextField) {
            JFormattedTextField field = (JFormattedTextField) component;
            try {
                // Parses the typed text into the value; on failure the previous valid value is
                // returned.
                field.commitEdit();
            } catch (ParseException ex) {
                // not a number: the last valid value stays
            }
            // E.g. typed "2.50" gives "2.5", typed "3.0" gives "3".
            return field.getValue() == null ? "" : DoubleFormatter.format((Double) field.getValue());
        } else if (component instanceof JTextField) {
            // Reached only by plain text fields, since the number field matched the branch above.
            return ((JTextField) component).getText();
        } else if (component instanceof DateTimeField) {
            return ((DateTimeField) component).getText();
        }
        return "";
    }

    /** Edits a Double; whole numbers are shown without a decimal part. */
    protected static class DoubleFormatter extends DefaultFormatter {

        DoubleFormatter() {
            setOverwriteMode(false);
            setValueClass(Double.class);
        }

        static String format(double d) {
            // Whole values below 1e15 drop the decimal part: 42.0 gives "42", but 1e15 gives
            // "1.0E15"; NaN fails the equality and gives "NaN".
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d);
        }

        public Object stringToValue(String text) throws ParseException {
            try {
                // Surrounding spaces are allowed; empty or non-numeric text becomes a
                // ParseException, so the field keeps its last valid value.
                return Double.valueOf(text.trim());
            } catch (NumberFormatException ex) {
                throw new ParseException(text, 0);
            }
        }

        public String valueToString(Object value) {
            return value == null ? "" : format(((Number) value).doubleValue());
        }
    }

    /**
     * Year, month (1-12), day, hour, minute and second spinners, in the calendar's time zone. Any
     * change is sent as an action event.
     */
    protected static class DateTimeField extends JPanel implements ChangeListener {

        /**
         * FIELDS, MIN, MAX and spinners are parallel, indexed 0 to 5 from year to second.
         */
        protected static final int[] FIELDS = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
                Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };
        protected static final int[] MIN = { 1, 1, 1, 0, 0, 0 };
        protected static final int[] MAX = { 9999, 12, 31, 23, 59, 59 };

        protected JSpinner[] spinners = new JSpinner[6];
        /**
         * Set while the day spinner is adjusted, because its setMaximum and setValue call
         * stateChanged again.
         */
        protected boolean adjusting = false;

        DateTimeField(Calendar cal) {
            super(new FlowLayout(FlowLayout.LEFT, 1, 0));
            if (cal == null) {
                cal = Calendar.getInstance();
            }
            // Text shown after each spinner; the last one shows the calendar's time zone ID.
            String[] after = { "-", "-", "  ", ":", ":", " " + cal.getTimeZone().getID() };
            for (int i = 0; i < 6; i++) {
                // Calendar months start at 0, so index 1 adds one: January 0 becomes 1;
                // out-of-range values are clamped, e.g. year 10000 becomes 9999.
                int v = cal.get(FIELDS[i]) + (i == 1 ? 1 : 0);
                spinners[i] = new JSpinner(new SpinnerNumberModel(Math.max(MIN[i], Math.min(MAX[i], v)), MIN[i], MAX[i], 1));
                spinners[i].setEditor(new JSpinner.NumberEditor(spinners[i], i == 0 ? "0000" : "00"));
                add(spinners[i]);
                add(new JLabel(after[i]));
            }
            // A null event sets the day limit for the starting month without notifying; listeners
            // are added only afterwards, so setup fires nothing.
            stateChanged(null);
            for (JSpinner s : spinners) {
                s.addChangeListener(this);
            }
        }

        public void addActionListener(ActionListener l) {
            // Kept in JComponent's own listener list, read back in stateChanged.
            listenerList.add(ActionListener.class, l);
        }

        protected int get(int i) {
            return ((Number) spinners[i].getValue()).intValue();
        }

        /** Keeps the day within the month, and passes the change on. */
        public void stateChanged(ChangeEvent e) {
            if (adjusting) {
                return;
            }
            adjusting = true;
            // E.g. 2024-02 gives 29 and 2023-02 gives 28, so day 31 drops to 28 when the month
            // turns to February 2023.
            int days = YearMonth.of(get(0), get(1)).lengthOfMonth();
            ((SpinnerNumberModel) spinners[2].getModel()).setMaximum(days);
            if (get(2) > days) {
                spinners[2].setValue(days);
            }
            adjusting = false;
            // The action command is getName(), which createComponent sets to the key.
            if (e != null) {
                ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getName());
                for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
                    l.actionPerformed(event);
                }
            }
        }

        /** "year month day hour minute second", month 1-12. */
        String getText() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                try {
                    // Takes typed but uncommitted spinner text; an invalid entry keeps the last
                    // valid value.
                    spinners[i].commitEdit();
                } catch (ParseException ex) {
                    // the last valid value stays
                }
                // Numbers are not padded, e.g. "2024 2 9 13 5 0".
                sb.append(i > 0 ? " " : "").append(get(i));
            }
            return sb.toString();
        }
    }

}
