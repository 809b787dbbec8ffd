package net.galdaza.seisgram2k.monitor;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.galdaza.seisgramutils.SeisGramText;
import net.galdaza.util.NumberFormat;

/**
 * Status of a real-time gather: the data latency (now less the time of the last sample) and the
 * feed latency (now less the time the last data arrived), in seconds, each coloured by the
 * latency limits: green below the first, yellow below the second, red above.
 */
public class MonitorStatusPanel extends JPanel {

    protected double[] latencyLimits;

    protected int numberDecimals;

    protected JLabel labelDataLatency = new JLabel();

    protected JLabel labelFeedLatency = new JLabel();

    public MonitorStatusPanel(double[] latencyLimits, int numberDecimals) {
        super(new FlowLayout(FlowLayout.LEFT));
        // Null limits become an empty array, which means no colouring: the labels keep the panel's
        // background.
        this.latencyLimits = latencyLimits == null ? new double[0] : latencyLimits;
        this.numberDecimals = numberDecimals;
        // A JLabel paints its background only when opaque, so the latency colour would not show
        // otherwise.
        labelDataLatency.setOpaque(true);
        labelFeedLatency.setOpaque(true);
        add(labelDataLatency);
        add(labelFeedLatency);
        // Until the first value arrives, each label shows "--" on the panel's background.
        setDataLatency(Double.NaN);
        setFeedLatency(Double.NaN);
    }

    public void setDataLatency(double latency) {
        setLatency(labelDataLatency, SeisGramText.DATA_LATENCY, latency);
    }

    public void setFeedLatency(double latency) {
        setLatency(labelFeedLatency, SeisGramText.FEED_LATENCY, latency);
    }

    public String getDataLatencyText() {
        return labelDataLatency.getText();
    }

    public String getFeedLatencyText() {
        return labelFeedLatency.getText();
    }

    protected void setLatency(JLabel label, String name, double latency) {
        label.setText(" " + name + ": " + (Double.isNaN(latency) ? "--" : NumberFormat.decimalString(latency, numberDecimals))
                + " " + SeisGramText.SEC + " ");
        Color color = getBackground();
        // With limits {5, 30}: 3 s is green, 10 s yellow, and 30 s or more red. With a single
        // limit, anything at or above it is red.
        if (!Double.isNaN(latency) && latencyLimits.length > 0)
            color = latency < latencyLimits[0] ? Color.green
                    : latencyLimits.length > 1 && latency < latencyLimits[1] ? Color.yellow : Color.red;
        label.setBackground(color);
    }

}
