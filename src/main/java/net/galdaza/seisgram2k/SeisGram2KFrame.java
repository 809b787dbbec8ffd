package net.galdaza.seisgram2k;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

import net.galdaza.geog.Planet;
import net.galdaza.io.ASCIIOutputStream;
import net.galdaza.io.GeneralInputStream;
import net.galdaza.seisgramutils.SeisGramText;
import net.galdaza.seisgramutils.SeismogramURL;
import net.galdaza.seisgram2k.calc.Calculator;
import net.galdaza.seisgram2k.calc.CalculatorException;
import net.galdaza.seisgram2k.commandmenu.CalculationCommandMenu;
import net.galdaza.seisgram2k.commandmenu.SyntheticCommandMenu;
import net.galdaza.seisgram2k.monitor.MonitorManager;
import net.galdaza.seisgram2k.monitor.seedlink.SeedLinkManager;
import net.galdaza.seisgram2k.monitor.seedlink.SeedLinkPreferencesDialog;
import net.galdaza.seisgram2k.monitor.waveserver.WaveserverManagerSCN;
import net.galdaza.seisgram2k.monitor.waveserver.WaveserverManagerSCNL;
import net.galdaza.seisgram2k.navigator.event.FdsnEventNavigator;
import net.galdaza.seisgram2k.toolmanager.FilterPicker7ToolManager;
import net.galdaza.seisgram2k.toolmanager.PeakSlidingWindowToolManager;
import net.galdaza.seisgram2k.toolmanager.TravelTimeToolManager;
import net.galdaza.seisgram2k.ws.fdsn.FdsnWebServicesEventDialog;
import net.galdaza.seisgram2k.ws.fdsn.FdsnWebServicesStationDialog;
import net.galdaza.swing.JCommandMenu;
import net.galdaza.swing.JCommandMenuException;
import net.galdaza.swing.JToolManagerException;
import net.galdaza.swing.JCompParent;
import net.galdaza.swing.JToolManager;
import net.galdaza.swing.SwingExt;
import net.galdaza.timedom.FunctionGenerator;
import net.galdaza.timedom.PeakSlidingWindow;
import net.galdaza.timedom.TimeDomainException;
import net.galdaza.timedom.fp7.FilterPicker7;
import net.galdaza.util.Clock;
import net.galdaza.util.SystemClock;
import net.galdaza.util.TimeInstant;
import net.galdaza.ws.fdsn.FdsnUtils;

/**
 * The main window of the seismogram viewer: menus, the gathers of seismograms (one tab each) and
 * a message area.
 */
public class SeisGram2KFrame extends JFrame implements ActionListener, JCompParent {

    public static int DEBUG_LEVEL = 0;

    public static boolean PRINT_STACK_TRACES = false;

    public static boolean PRINT_IGNORED_EXCEPTIONS = false;

    /** latencies (s) below which a monitor's status is green, then yellow; above, red */
    public static final double[] LATENCY_LIMITS = new double[] { 10.0, 60.0 };

    public static final String[] CHANNEL_FORMATS = new String[] { Seismogram.FORMAT_AUTO, Seismogram.FORMAT_MINI_SEED,
            Seismogram.FORMAT_SAC };

    /** byte orders: big-endian (SUN_UNIX) and little-endian (PC_INTEL) */
    public static final String[] BINARY_TYPES = new String[] { "SUN_UNIX", "PC_INTEL" };

    public static final int DEFAULT_FONT_SIZE = 12;

    /** phases of the picks set with the mouse */
    public static final String[] PICK_PHASES = new String[] { "P", "S" };

    /** pick times are the same within one unit of this decimal of a second */
    public int numDecimals = 2;

    protected Hashtable parameters;

    protected URL documentBase;

    protected boolean school;

    /**
     * Kept in the same order as the tabs of gatherTabbedPane: index i in this list is tab i, which
     * addGather relies on when it replaces the active gather.
     */
    protected Vector<GatherPanel> gatherList = new Vector<GatherPanel>();

    protected JTabbedPane gatherTabbedPane;

    protected JTextArea messageArea;

    protected JMenuItem menuItemOpen;

    protected JMenuItem menuItemExit;

    protected JMenuItem menuItemReadPicks;

    protected JMenuItem menuItemWritePicks;

    protected JMenuItem menuItemGatherNavigator;

    protected PhaseSet pickList;

    /** pick file read or written last */
    protected String pickFileName;

    /** clock of the real-time displays, and the timer that updates them every second */
    protected Clock clock = new SystemClock();

    protected javax.swing.Timer realtimeTimer;

    protected IndicatorJPanel indicator = new IndicatorJPanel();

    protected JLabel clockLabel = new JLabel();

    protected Vector<MonitorManager> monitorManagers = new Vector<MonitorManager>();

    protected JMenuItem menuItemSeedLink;

    protected JCheckBoxMenuItem menuItemSuspendRealtime;

    protected JMenuItem menuItemCloseMonitors;

    protected DataManager dataManager = new DataManager(this);

    /** byte order of the binary data read last */
    protected String binaryTypeName = BINARY_TYPES[0];

    protected String pickPhaseName = PICK_PHASES[0];

    protected GatherDisplayManager gatherDisplayManager;

    protected JSplitPane splitPane;

    /** buttons of the tools, and options of the active tool */
    protected JToolBar toolsToolbar = new JToolBar();

    protected JToolBar toolOptionsToolbar = new JToolBar();

    protected JPanel toolbars;

    protected Vector<JToolManager> toolManagers = new Vector<JToolManager>();

    protected JToolManager activeToolManager = null;

    protected Vector<JCommandMenu> commandMenus = new Vector<JCommandMenu>();

    /** a command typed as text, applied by the tool or menu that handles it */
    protected JTextField commandField = new JTextField(30);

    /** processing applies to all gathers when checked, and while the active tool allows it */
    protected JCheckBoxMenuItem menuItemApplyToAllGathers;

    protected boolean allowApplyCommandsToAllGathers = true;

    protected JMenuItem menuItemLoadEvents;

    protected JMenuItem menuItemMergeStations;

    protected FdsnWebServicesEventDialog eventDialog = null;

    protected FdsnWebServicesStationDialog stationDialog = null;

    protected FdsnEventNavigator eventNavigator = null;

    /** the travel-time tool's toolbar is allowed in school mode for any distance (option mode.expert) */
    public boolean enableTraveltimeToolbar;

    protected SeisGram2KSimpleBrowser browser = null;

    /**
     * Opens the main window; the parameters are the "-name=value" options of the command line.
     */
    public SeisGram2KFrame(Hashtable parameters) {
        super(SeisGramText.VIEWER_TITLE);
        this.parameters = parameters;
        // "-mode=ECOLE", in any case, sets school mode.
        school = "ECOLE".equalsIgnoreCase(getParameter("mode"));
        try {
            // Relative seismogram names are opened against this folder, as a file URL.
            documentBase = new File(System.getProperty("user.dir")).toURI().toURL();
        } catch (MalformedURLException e) {
            documentBase = null;
        }

        JMenuBar menuBar = new JMenuBar();
        JMenu menuFile = new JMenu(SeisGramText.FILE);
        menuItemOpen = new JMenuItem(SeisGramText.OPEN + "...");
        menuItemOpen.addActionListener(this);
        menuFile.add(menuItemOpen);
        menuFile.addSeparator();
        menuItemExit = new JMenuItem(SeisGramText.EXIT);
        menuItemExit.addActionListener(this);
        menuFile.add(menuItemExit);
        menuBar.add(menuFile);
        JMenu menuPicks = new JMenu(SeisGramText.PICKS);
        menuItemReadPicks = new JMenuItem(SeisGramText.READ_PICKS + "...");
        menuItemReadPicks.addActionListener(this);
        menuPicks.add(menuItemReadPicks);
        menuItemWritePicks = new JMenuItem(SeisGramText.WRITE_PICKS + "...");
        menuItemWritePicks.addActionListener(this);
        menuPicks.add(menuItemWritePicks);
        menuPicks.addSeparator();
        ButtonGroup phaseGroup = new ButtonGroup();
        for (int i = 0; i < PICK_PHASES.length; i++) {
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(SeisGramText.PHASE + " " + PICK_PHASES[i], i == 0);
            item.setActionCommand(PICK_PHASES[i]);
            // Each item's action command is its phase, so the selected item sets the phase of
            // mouse picks. The first item starts selected, matching pickPhaseName.
            item.addActionListener(e -> pickPhaseName = e.getActionCommand());
            phaseGroup.add(item);
            menuPicks.add(item);
        }
        menuBar.add(menuPicks);
        JMenu menuGathers = new JMenu(SeisGramText.GATHERS);
        menuItemGatherNavigator = new JMenuItem(SeisGramText.TRACE_GROUP_NAVIGATOR + "...");
        menuItemGatherNavigator.addActionListener(this);
        menuGathers.add(menuItemGatherNavigator);
        menuItemApplyToAllGathers = new JCheckBoxMenuItem(SeisGramText.APPLY_TO_ALL_GATHERS, false);
        menuGathers.add(menuItemApplyToAllGathers);
        menuBar.add(menuGathers);
        JMenu menuWebServices = new JMenu(SeisGramText.WEB_SERVICES);
        menuItemLoadEvents = new JMenuItem(SeisGramText.LOAD_EVENTS_MENU);
        menuItemLoadEvents.addActionListener(this);
        menuWebServices.add(menuItemLoadEvents);
        menuItemMergeStations = new JMenuItem(SeisGramText.MERGE_STATIONS_MENU);
        menuItemMergeStations.addActionListener(this);
        menuWebServices.add(menuItemMergeStations);
        menuBar.add(menuWebServices);
        JMenu menuRealtime = new JMenu(SeisGramText.REAL_TIME);
        menuItemSeedLink = new JMenuItem(SeisGramText.SEEDLINK_MENU);
        menuItemSeedLink.addActionListener(this);
        menuRealtime.add(menuItemSeedLink);
        menuItemSuspendRealtime = new JCheckBoxMenuItem(SeisGramText.SUSPEND_DISPLAY, false);
        menuRealtime.add(menuItemSuspendRealtime);
        menuItemCloseMonitors = new JMenuItem(SeisGramText.CLOSE_MONITORS);
        menuItemCloseMonitors.addActionListener(this);
        menuRealtime.add(menuItemCloseMonitors);
        menuBar.add(menuRealtime);
        setJMenuBar(menuBar);
        setIconImage(SwingExt.getImageResource(getClass(), this, "images/SeisGram2K.gif"));

        messageArea = new JTextArea(5, 60);
        messageArea.setEditable(false);
        pickList = new PhaseSet(this);
        gatherTabbedPane = new JTabbedPane();
        gatherDisplayManager = new GatherDisplayManager(this, gatherTabbedPane);
        // Changing tabs updates the active tool and the tool buttons for the gather now shown.
        gatherTabbedPane.addChangeListener(e -> {
            if (activeToolManager != null)
                activeToolManager.updateComponents();
            setStates_AWT();
        });
        enableTraveltimeToolbar = "YES".equalsIgnoreCase(getParameter("mode.expert"));
        // If the travel-time tool cannot be made, the error is written and the viewer starts
        // without that tool.
        try {
            TravelTimeToolManager travelTimeToolManager = new TravelTimeToolManager(this);
            if (getParameter("taup.model") != null)
                travelTimeToolManager.setTauPmodelName(getParameter("taup.model"));
            toolManagers.add(travelTimeToolManager);
        } catch (Exception e) {
            writeMessage("ERROR: " + e);
        }
        toolManagers.add(new FilterPicker7ToolManager(this, "PICKS"));
        toolManagers.add(new PeakSlidingWindowToolManager(this));
        commandMenus.add(new CalculationCommandMenu(this));
        commandMenus.add(new SyntheticCommandMenu(this));
        for (JCommandMenu commandMenu : commandMenus)
            menuBar.add(commandMenu);
        toolsToolbar.setFloatable(false);
        for (JToolManager toolManager : toolManagers)
            toolsToolbar.add(toolManager.useButton() ? toolManager.getButton() : toolManager.getIconButton());
        toolsToolbar.addSeparator();
        toolsToolbar.add(new JLabel(SeisGramText.COMMAND + ": "));
        commandField.setMaximumSize(commandField.getPreferredSize());
        commandField.addActionListener(e -> applyCommand(commandField.getText()));
        toolsToolbar.add(commandField);
        toolsToolbar.addSeparator();
        toolsToolbar.add(indicator);
        toolsToolbar.add(clockLabel);
        // Swing timers fire on the event thread. Monitors hook their once-a-second updates onto
        // the same timer through addRealtimeTimerActionListener.
        realtimeTimer = new javax.swing.Timer(1000, e -> clockLabel.setText(" " + clock.getTimeUTCString() + " UTC"));
        realtimeTimer.start();
        toolOptionsToolbar.setFloatable(false);
        toolOptionsToolbar.setVisible(false);
        toolbars = new JPanel(new BorderLayout());
        toolbars.add(toolsToolbar, BorderLayout.NORTH);
        // the options of a tool scroll sideways when they are wider than the window
        toolbars.add(new JScrollPane(toolOptionsToolbar, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED) {
            public Dimension getPreferredSize() {
                // A hidden options bar gives a 0 by 0 size, so its row takes no room. When the
                // options are wider than the pane, the scrollbar's height is added so the bar does
                // not cover them.
                Dimension size = toolOptionsToolbar.isVisible() ? toolOptionsToolbar.getPreferredSize() : new Dimension();
                if (size.width > getWidth())
                    size.height += getHorizontalScrollBar().getPreferredSize().height;
                return size;
            }
        }, BorderLayout.SOUTH);
        getContentPane().add(toolbars, BorderLayout.NORTH);
        JScrollPane messageScrollPane = new JScrollPane(messageArea);
        messageScrollPane.setBorder(BorderFactory.createTitledBorder(SeisGramText.MESSAGES));
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, gatherTabbedPane, messageScrollPane);
        // 85% of any extra height goes to the gathers and 15% to the messages.
        splitPane.setResizeWeight(0.85);
        getContentPane().add(splitPane, BorderLayout.CENTER);

        // Closing one window (a child from launchChildSeisGram2K, or the first) goes through
        // dispose, which leaves the other windows open.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(1200, 750);
        setStates_AWT();
        setVisible(true);
    }

    /**
     * Closes all monitors and stops the clock timer before the window goes.
     */
    public void dispose() {
        // A copy is iterated because closeMonitorManager removes from monitorManagers, which would
        // break iteration over the live Vector.
        for (MonitorManager monitorManager : new Vector<MonitorManager>(monitorManagers))
            closeMonitorManager(monitorManager);
        if (realtimeTimer != null)
            realtimeTimer.stop();
        super.dispose();
    }

    /**
     * Starts the monitors that options name: "seedlink" (host:port#NET_STA:LOCCHAN#window...),
     * "waveserver" (host:port#S C N L,...#window, wave server SCNL) and "waveserver.scn".
     */
    public void startMonitors() {
        if (getParameter("seedlink") != null)
            startSeedLink();
        try {
            if (getParameter("waveserver") != null)
                startMonitor(new WaveserverManagerSCNL(this, getParameter("waveserver"),
                        getTrueFalseParameter(false, "waveserver.groupchannels"), LATENCY_LIMITS));
        } catch (Exception e) {
            writeMessage("ERROR: " + e.getMessage());
        }
        try {
            if (getParameter("waveserver.scn") != null)
                startMonitor(new WaveserverManagerSCN(this, getParameter("waveserver.scn"),
                        getTrueFalseParameter(false, "waveserver.groupchannels"), LATENCY_LIMITS));
        } catch (Exception e) {
            writeMessage("ERROR: " + e.getMessage());
        }
    }

    /**
     * Starts a SeedLink monitor from the "seedlink" option and the "seedlink.*" options the
     * SeedLink dialog sets.
     */
    public void startSeedLink() {
        try {
            // Only the first clock type name, which is also the default, selects the SeedLink
            // clock. Any other value selects the system clock.
            boolean seedLinkClock = getParameter("seedlink.clocktype", SeedLinkPreferencesDialog.SEEDLINK_CLOCKTYPE_NAMES[0])
                    .equals(SeedLinkPreferencesDialog.SEEDLINK_CLOCKTYPE_NAMES[0]);
            startMonitor(new SeedLinkManager(this, getParameter("seedlink"), evaluateTrueFalseParameter("NO", "seedlink.groupchannels"),
                    LATENCY_LIMITS, 1, -1L, seedLinkClock ? SeedLinkManager.CLOCK_SEEDLINK : SeedLinkManager.CLOCK_SYSTEM,
                    evaluateTrueFalseParameter("NO", "seedlink.backfill")));
        } catch (Exception e) {
            writeMessage("ERROR: " + e.getMessage());
        }
    }

    protected void startMonitor(MonitorManager monitorManager) throws Exception {
        monitorManagers.add(monitorManager);
        monitorManager.start();
    }

    /**
     * Removes the monitor, closes it unless it is already closed, and detaches it from the gathers
     * it fed. Those gathers stay open.
     */
    public void closeMonitorManager(MonitorManager monitorManager) {
        monitorManagers.remove(monitorManager);
        // Closing a monitor twice, as when a monitor closed itself, does no harm.
        if (!monitorManager.isClosed())
            monitorManager.close(null);
        for (GatherPanel gather : gatherList) {
            if (gather.getMonitorManager() == monitorManager)
                gather.removeMonitorManager();
        }
        setStates_AWT();
    }

    public void setClock(Clock clock) {
        this.clock = clock;
    }

    public Clock getClock() {
        return clock;
    }

    public javax.swing.Timer getRealtimeTimer() {
        return realtimeTimer;
    }

    public void addRealtimeTimerActionListener(ActionListener listener) {
        realtimeTimer.addActionListener(listener);
    }

    public void removeRealtimeActionListener(ActionListener listener) {
        realtimeTimer.removeActionListener(listener);
    }

    public void setIndicator(int state) {
        indicator.setIndicator(state);
    }

    /**
     * Lights the indicator while real-time data are read.
     */
    public void readingData(boolean reading) {
        // An error stays lit when reading stops. Only new reading replaces it.
        if (indicator.getIndicator() != IndicatorJPanel.INDICATOR_ERROR || reading)
            indicator.setIndicator(reading ? IndicatorJPanel.INDICATOR_READING : IndicatorJPanel.INDICATOR_OFF);
    }

    public boolean isRealtimeIsSuspended() {
        return menuItemSuspendRealtime.isSelected();
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public String getBinaryTypeName() {
        return binaryTypeName;
    }

    public GatherPanel createSeedLinkGather() {
        return createMonitorGather("SeedLink");
    }

    public GatherPanel createWaveserverGather() {
        return createMonitorGather(SeisGramText.WAVE_SERVER);
    }

    /**
     * Returns a new gather for a monitor, added to the gather list on the event thread.
     */
    protected GatherPanel createMonitorGather(String name) {
        // The number is the count of gathers plus one when the gather is made.
        GatherPanel gather = new GatherPanel(this, name + " " + (gatherList.size() + 1));
        Runnable add = () -> addGather(gather, false, true, false);
        // If invokeAndWait fails, the message is written and the gather is still returned, though
        // it was not added.
        if (EventQueue.isDispatchThread()) {
            add.run();
        } else {
            try {
                EventQueue.invokeAndWait(add);
            } catch (Exception e) {
                writeMessage("ERROR: " + e);
            }
        }
        return gather;
    }

    /**
     * Puts the monitor gathers' tabs in the order of their default sort order, after the others,
     * on the event thread; a monitor's thread waits for it, so that no tab it shows is away.
     */
    public void sortMonitorGathers() {
        Runnable sort = () -> {
            GatherPanel shown = getActiveGather();
            Vector<GatherPanel> monitors = new Vector<GatherPanel>();
            for (GatherPanel gather : gatherList) {
                if (gather.isMonitor())
                    monitors.add(gather);
            }
            // List.sort is stable, so monitor gathers with equal sort orders keep their order.
            monitors.sort((a, b) -> Integer.compare(a.getDefaultSortOrder(), b.getDefaultSortOrder()));
            // Each monitor gather is removed and appended, so all monitor gathers end up after the
            // others, in sorted order.
            for (GatherPanel gather : monitors) {
                gatherList.remove(gather);
                gatherTabbedPane.remove(gather);
                gatherList.add(gather);
                gatherTabbedPane.addTab(gather.getGatherTitle(), gather);
            }
            // Removing a tab can change the selection, so the gather shown before is selected
            // again.
            if (shown != null)
                gatherTabbedPane.setSelectedComponent(shown);
        };
        if (EventQueue.isDispatchThread()) {
            sort.run();
        } else {
            try {
                EventQueue.invokeAndWait(sort);
            } catch (Exception e) {
                writeMessage("ERROR: " + e);
            }
        }
    }

    public void updateGatherTitle(GatherPanel gather) {
        // A gather with no tab gives -1, and nothing is changed.
        int index = gatherTabbedPane.indexOfComponent(gather);
        if (index >= 0)
            gatherTabbedPane.setTitleAt(index, gather.getGatherTitle());
    }

    /**
     * Returns the value of an option, or the default if it is not given.
     */
    public String getParameter(String name, String defaultValue) {
        String value = getParameter(name);
        return value == null ? defaultValue : value;
    }

    /**
     * Tells whether an option is yes or true, the default value ("YES", "NO"...) if it is not
     * given.
     */
    public boolean evaluateTrueFalseParameter(String defaultValue, String name) {
        // The default comes first and is judged like a given value, so "NO" gives false.
        return evaluateTrueFalseParameter(getParameter(name, defaultValue));
    }

    public JCompParent getFrameParent() {
        return this;
    }

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    public URL getCodeBase() {
        return documentBase;
    }

    public boolean isApplet() {
        return false;
    }

    public Planet getPlanet() {
        return Planet.EARTH;
    }

    /**
     * Returns the gather shown, null if there is none.
     */
    public GatherPanel getActiveGather() {
        // Only GatherPanels are added as tabs, so the cast holds.
        return (GatherPanel) gatherTabbedPane.getSelectedComponent();
    }

    public JToolManager getActiveToolManager() {
        return activeToolManager;
    }

    /**
     * Brings the window to the front with the active tool activated again and the gather navigator
     * refreshed, so that they show what changed in the seismograms (an event merged in another
     * window, station positions merged).
     */
    @Override
    public void toFront() {
        super.toFront();
        if (activeToolManager != null) {
            activeToolManager.activate();
            activeToolManager.updateComponents();
        }
        gatherDisplayManager.gatherListChanged();
        repaint();
    }

    /**
     * Makes a tool the active one: its options fill the tool options bar and it is activated.
     */
    public void activateToolManager(JToolManager toolManager) {
        // The previous tool is closed first. With no gather shown, no tool becomes active and the
        // options bar stays hidden.
        clearMenuOptions();
        if (getActiveGather() == null)
            return;
        activeToolManager = toolManager;
        toolManager.activate();
        toolManager.layoutComponents(toolOptionsToolbar);
        toolOptionsToolbar.setVisible(true);
        toolbars.revalidate();
        repaint();
    }

    /**
     * Lays the active tool's options out again, after the tool changed them.
     */
    public void initializeInteractionPanel(JToolManager toolManager) {
        toolOptionsToolbar.removeAll();
        toolManager.layoutComponents(toolOptionsToolbar);
        toolbars.revalidate();
        toolOptionsToolbar.repaint();
    }

    /**
     * Applies a command typed as text: the first tool or menu that handles it applies it; returns
     * false, with a message, if none does or it fails.
     */
    public boolean applyCommand(String command) {
        try {
            // Tools are asked before command menus, each in the order added. The first one that
            // handles the command applies it.
            for (JToolManager toolManager : toolManagers) {
                if (toolManager.isCommandHandler(command)) {
                    toolManager.applyCommand(command);
                    return true;
                }
            }
            for (JCommandMenu commandMenu : commandMenus) {
                if (commandMenu.isCommandHandler(command)) {
                    commandMenu.applyCommand(command);
                    return true;
                }
            }
            writeMessage(SeisGramText.UNKNOWN_COMMAND + ": " + command);
        } catch (JToolManagerException | JCommandMenuException e) {
            writeMessage("ERROR: " + e.getMessage());
        }
        // Also false when the handler throws.
        return false;
    }

    public void setActiveGather(GatherPanel gather) {
        gatherTabbedPane.setSelectedComponent(gather);
    }

    /**
     * Requires a gather shown. Returns the sample interval of its active seismogram.
     */
    public double getActiveGatherSampleInt() {
        GatherPanel gather = getActiveGather();
        return gather.getSeismogram(gather.getActiveSeismogramIndex()).timeSeries.sampleInt;
    }

    public void setAllowApplyCommandsToAllGathers(boolean allow) {
        allowApplyCommandsToAllGathers = allow;
    }

    /**
     * Returns the gathers processing applies to: all of them if Gathers > Apply to all gathers is
     * checked and allowed, otherwise the gather shown.
     */
    public Vector<GatherPanel> getApplyCommandsGatherList() {
        if (menuItemApplyToAllGathers.isSelected() && allowApplyCommandsToAllGathers)
            return new Vector<GatherPanel>(gatherList);
        Vector<GatherPanel> list = new Vector<GatherPanel>();
        // Empty when no gather is shown.
        if (getActiveGather() != null)
            list.add(getActiveGather());
        return list;
    }

    /**
     * Runs the filter picker on each seismogram of the gathers processing applies to; after each
     * seismogram the tool takes the picks. The picks are written.
     */
    public void applyTimeDomainProcess(FilterPicker7 filterPicker7, String command, FilterPicker7ToolManager toolManager) {
        writeProcessingMessage(command);
        // Each gather is made active while its seismograms are processed, so the tool's
        // per-seismogram step runs with that gather active. The gather shown before is shown again
        // at the end.
        GatherPanel gatherSave = getActiveGather();
        for (GatherPanel gather : getApplyCommandsGatherList()) {
            setActiveGather(gather);
            for (Seismogram seismogram : gather.seismograms) {
                try {
                    filterPicker7.apply(seismogram.timeSeries);
                    toolManager.applySingleSeismogramPostProcessing();
                } catch (TimeDomainException e) {
                    writeMessage("ERROR: " + seismogram.channel + ": " + e.getMessage());
                }
            }
            gather.repaint();
        }
        setActiveGather(gatherSave);
    }

    /**
     * Runs the peak sliding window on each seismogram of the active gather; its picks are those
     * of that gather.
     */
    public void applyTimeDomainProcess(PeakSlidingWindow peakSlidingWindow, String command) {
        writeProcessingMessage(command);
        // Pick data of an earlier run are cleared, so the picks are only those of this gather.
        peakSlidingWindow.clearPickData();
        // Requires a gather shown.
        for (Seismogram seismogram : getActiveGather().seismograms) {
            try {
                peakSlidingWindow.apply(seismogram.timeSeries);
            } catch (TimeDomainException e) {
                writeMessage("ERROR: " + seismogram.channel + ": " + e.getMessage());
            }
        }
    }

    /**
     * Fills the seismograms of the active gather, or of all gathers processing applies to, with
     * the generator's function.
     */
    public void applyTimeDomainProcess(FunctionGenerator functionGenerator, String command, boolean activeGatherOnly,
            boolean writeCommand) {
        if (writeCommand)
            writeProcessingMessage(command);
        Vector<GatherPanel> gathers = getApplyCommandsGatherList();
        // The list is a copy, so clearing it leaves gatherList as it was.
        if (activeGatherOnly) {
            gathers.clear();
            gathers.add(getActiveGather());
        }
        for (GatherPanel gather : gathers) {
            for (Seismogram seismogram : gather.seismograms) {
                try {
                    functionGenerator.apply(seismogram.timeSeries);
                } catch (TimeDomainException e) {
                    writeMessage("ERROR: " + e.getMessage());
                }
            }
            gather.repaint();
        }
    }

    /**
     * Runs a calculation on the picks and seismograms; it writes its results.
     */
    public void applyCalculatorProcess(Calculator calculator, String command) throws CalculatorException {
        writeProcessingMessage(command);
        calculator.calculate();
        repaint();
    }

    /**
     * Returns a new gather, not yet in the gather list.
     */
    public GatherPanel createEmptyGatherPanel() {
        return new GatherPanel(this, SeisGramText.GATHER + " " + (gatherList.size() + 1));
    }

    /**
     * Closes the active tool and empties the tool options bar.
     */
    public void clearMenuOptions() {
        if (activeToolManager != null) {
            // The field is cleared before close, so a call back into this method from close does
            // not close the tool again.
            JToolManager toolManager = activeToolManager;
            activeToolManager = null;
            toolManager.close();
        }
        toolOptionsToolbar.removeAll();
        toolOptionsToolbar.setVisible(false);
        toolbars.revalidate();
        repaint();
    }

    /**
     * Enables the tools' buttons for the gather shown.
     */
    public void setStates_AWT() {
        for (JToolManager toolManager : toolManagers)
            toolManager.setAWTStates();
    }

    public void setMessageWindowShown(boolean shown) {
        // 1.0 puts the divider at the bottom and hides the messages. 0.7 gives 70% of the height
        // to the gathers. JSplitPane ignores a proportional location until the pane is shown.
        splitPane.setDividerLocation(shown ? 0.7 : 1.0);
    }

    public void writeProcessingMessage(String command) {
        writeMessage(SeisGramText.PROCESSING + ": " + command);
    }

    public void printOptionalClassesNotFoundMessage(String name) {
        writeMessage("ERROR: " + SeisGramText.OPTIONAL_CLASSES_NOT_FOUND + ": " + name);
    }

    /**
     * Asks for a file and writes the travel-time arrivals of all gathers to it.
     */
    public void exportArrivalsToFile() {
        JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
            writeArrivals(chooser.getSelectedFile());
    }

    /**
     * Writes a line for each arrival shown: station, channel, phase, distance (degrees), depth
     * (km), travel time (s) and arrival time.
     */
    protected void writeArrivals(File file) {
        int n = 0;
        // The file is written in ISO-8859-1. If it cannot be created, the exception is caught and
        // the error is written.
        try (PrintWriter out = new PrintWriter(file, "ISO-8859-1")) {
            out.println("# station channel phase distance(deg) depth(km) travel_time(s) arrival_time");
            for (GatherPanel gather : gatherList) {
                for (int i = 0; i < gather.getNumberSeismograms(); i++) {
                    // Seismograms without arrivals are skipped.
                    if (gather.getArrivals(i) == null)
                        continue;
                    for (GatherPanel.PhaseArrival arrival : gather.getArrivals(i)) {
                        // Locale.US keeps '.' as the decimal mark even when "-locale" changed the
                        // default locale.
                        out.println(String.format(java.util.Locale.US, "%s %s %s %.3f %.2f %.3f %s", gather.seismograms[i].channel.staName,
                                gather.seismograms[i].channel.chanName, arrival.name, arrival.distance, gather.travelTimeDepth,
                                arrival.travelTime, gather.refTimeToTimeInstant(gather.travelTimeOtime + arrival.travelTime)));
                        n++;
                    }
                }
            }
            writeMessage(n + " " + SeisGramText.ARRIVALS_WRITTEN + " " + file);
        } catch (Exception e) {
            writeMessage(SeisGramText.ERROR_WRITING + " " + file + ": " + e);
        }
    }

    public JFrame getJFrame() {
        return this;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    /**
     * Returns the value of a "-name=value" option, or null if it was not given.
     */
    public String getParameter(String name) {
        return (String) parameters.get(name);
    }

    public boolean isSchool() {
        return school;
    }

    public void writeMessage(String message) {
        // "_READY" marks the end of a processing step, it is not shown
        if (message.equals("_READY"))
            return;
        // Moving the caret to the end scrolls the area to the newest message.
        messageArea.append(message + "\n");
        messageArea.setCaretPosition(messageArea.getDocument().getLength());
    }

    /**
     * Writes the message, and if verbose to the console too.
     */
    public void writeMessage(String message, boolean verbose) {
        writeMessage(message);
        if (verbose)
            System.out.println(message);
    }

    /**
     * Returns the start of the earliest seismogram of all gathers, null if there is none.
     */
    public TimeInstant getGlobalTimeMin() {
        TimeInstant time = null;
        for (GatherPanel gather : gatherList) {
            // Gathers without a reference time are skipped. Times are compared in milliseconds.
            if (gather.refTimeInstant != null && (time == null || gather.refTimeInstant.getMillisecondTime() < time.getMillisecondTime()))
                time = gather.refTimeInstant;
        }
        return time;
    }

    /**
     * Returns the end of the latest seismogram of all gathers, null if there is none.
     */
    public TimeInstant getGlobalTimeMax() {
        TimeInstant time = null;
        for (GatherPanel gather : gatherList) {
            // timeMax is relative to the gather's reference time.
            TimeInstant end = gather.refTimeToTimeInstant(gather.timeMax);
            if (gather.refTimeInstant != null && (time == null || end.getMillisecondTime() > time.getMillisecondTime()))
                time = end;
        }
        return time;
    }

    /**
     * Returns the folder where calculations write their files: the option "io.path", or the
     * current folder.
     */
    public String getIOPath() {
        // "io.path" is used exactly as given. Otherwise the folder is the path of documentBase.
        return getParameter("io.path") != null ? getParameter("io.path") : new File(documentBase.getPath()).getPath();
    }

    public Vector<GatherPanel> getGatherList() {
        return gatherList;
    }

    /**
     * Tells whether a parameter value means true: "YES" or "TRUE", in any case.
     */
    public boolean evaluateTrueFalseParameter(String value) {
        // Spaces around the value are ignored, and null is false.
        return value != null && (value.trim().equalsIgnoreCase("YES") || value.trim().equalsIgnoreCase("TRUE"));
    }

    /**
     * Returns whether a yes/no option is set; the default when it is not given or is neither yes,
     * true, no nor false.
     */
    public boolean getTrueFalseParameter(boolean defaultValue, String name) {
        String value = getParameter(name);
        if (value == null)
            return defaultValue;
        if (evaluateTrueFalseParameter(value))
            return true;
        // " no " and "False" give false. "maybe" gives the default.
        return value.trim().equalsIgnoreCase("NO") || value.trim().equalsIgnoreCase("FALSE") ? false : defaultValue;
    }

    /**
     * Asks for an FDSN event web service or QuakeML file and a time window and magnitude range,
     * and lists the events in the event navigator.
     */
    protected void loadEvents() {
        if (eventDialog == null)
            eventDialog = new FdsnWebServicesEventDialog(this);
        if (!eventDialog.displayPreferencesDialog(this, getIconImage()))
            return;
        try {
            // A navigator that was closed is not reused, and a new one is made.
            if (eventNavigator == null || !eventNavigator.isDisplayable())
                eventNavigator = new FdsnEventNavigator(this);
            int n = eventNavigator.displayEventTable(eventDialog.readFdsnEvents());
            writeMessage(n + " " + SeisGramText.EVENTS_LOADED + ": " + eventDialog.getFdsnwsHostOrFile());
            eventNavigator.setVisible(true);
        } catch (Exception e) {
            writeMessage(SeisGramText.ERROR_READING + " " + eventDialog.getFdsnwsHostOrFile() + ": " + e);
        }
    }

    /**
     * Asks for an FDSN station web service or StationXML file and sets the station positions of the
     * seismograms of the gather shown, or of all gathers.
     */
    protected void mergeStations() {
        if (stationDialog == null)
            stationDialog = new FdsnWebServicesStationDialog(this);
        if (!stationDialog.displayPreferencesDialog(this, getIconImage()))
            return;
        Vector<GatherPanel> gathers = new Vector<GatherPanel>();
        if (stationDialog.isApplyToAllGroups())
            gathers.addAll(gatherList);
        else if (getActiveGather() != null)
            gathers.add(getActiveGather());
        try {
            int n = 0;
            for (GatherPanel gather : gathers) {
                n += FdsnUtils.mergeFdsnStations(stationDialog.getFdsnwsHostOrFile(), gather.getSeismograms());
                // Travel times are marked to be computed again from the merged station positions.
                gather.setTravelTimeInitlialized(false);
            }
            writeMessage(n + " " + SeisGramText.STATIONS_MERGED + " " + stationDialog.getFdsnwsHostOrFile());
            // the active tool and the gather navigator take up the merged stations
            toFront();
        } catch (Exception e) {
            writeMessage(SeisGramText.ERROR_READING + " " + stationDialog.getFdsnwsHostOrFile() + ": " + e);
        }
    }

    public PhaseSet getPickList() {
        return pickList;
    }

    public String getPickPhaseName() {
        return pickPhaseName;
    }

    /**
     * Reads a pick file into the pick list: XML readings if its name ends with ".xml", otherwise
     * the format of the option "pick.format" (NLLOC_OBS if not given). The file is then the one
     * writePicks writes.
     */
    public int readPicks(String fileName) {
        String formatName = getParameter("pick.format");
        // The ".xml" test ignores case and takes precedence over "pick.format".
        int fileFormat = fileName.toLowerCase().endsWith(".xml") ? 1000
                : SeisPick.getFileFormatFor(formatName == null ? SeisPick.FORMAT_NAMES[0] : formatName);
        // With a negative count, the pick file stays as before unless this file does not exist. So
        // a file that exists but did not read is never overwritten by writePicks.
        int n = pickList.read(fileName, fileFormat, 0);
        // a pick file that does not exist yet is where the picks will be written
        if (n >= 0 || !new File(fileName).exists())
            pickFileName = fileName;
        repaint();
        return n;
    }

    /**
     * Writes the picks to the pick file read or written last, as XML readings if its name ends
     * with ".xml", as readPicks reads it.
     */
    public void writePicks() {
        if (pickFileName == null) {
            writeMessage(SeisGramText.NO_PICK_FILE);
            return;
        }
        boolean xml = pickFileName.toLowerCase().endsWith(".xml");
        // FileOutputStream empties the file first, so it holds only the picks written now.
        try (ASCIIOutputStream out = new ASCIIOutputStream(new FileOutputStream(pickFileName))) {
            if (xml)
                out.println("<ReadingList format=\"" + SeisPick.FORMAT_NAMES[0] + "\">");
            pickList.write(out, xml ? "<Reading>" : "", "", false);
            if (xml)
                out.println("</ReadingList>");
            // Deleted picks are not counted.
            writeMessage(pickList.sizeNotDeleted() + " " + SeisGramText.PICKS_WRITTEN + " " + pickFileName);
        } catch (Exception e) {
            writeMessage(SeisGramText.ERROR_WRITING + " " + pickFileName + ": " + e);
        }
    }

    /**
     * Opens a second viewer window with copies of the gathers and of the picks.
     */
    public void launchChildSeisGram2K(GatherPanel[] gathers) {
        // The child gets the same parameters Hashtable, so setParameter in either window changes
        // both.
        SeisGram2KFrame child = new SeisGram2KFrame(parameters);
        child.pickList.addPicks(pickList.toArray(new SeisPick[0]));
        for (int i = 0; i < gathers.length; i++) {
            GatherPanel gatherPanel = new GatherPanel(child, gathers[i].getGatherTitle());
            for (int j = 0; j < gathers[i].getNumberSeismograms(); j++) {
                gatherPanel.addSeismogram(new Seismogram(gathers[i].seismograms[j]), j);
            }
            // Only the first gather becomes the active one.
            child.addGather(gatherPanel, i == 0, true, false);
        }
        child.setLocation(getX() + 40, getY() + 40);
    }

    public int getGatherListSize() {
        return gatherList.size();
    }

    public GatherPanel getGatherListElementAt(int index) {
        return (GatherPanel) gatherList.elementAt(index);
    }

    /**
     * Reads the seismograms of the URLs into the gather at the given index, a new gather if the
     * index is past the last one; the seismograms replace those of an existing gather, or are
     * added to them. Returns the number of seismograms read.
     */
    public int openFile(int gatherIndex, SeismogramURL[] seismogramURL, boolean replaceGather, boolean makeActive) {
        Vector seismograms = new Vector();
        for (int i = 0; i < seismogramURL.length; i++) {
            String name = seismogramURL[i].URLname;
            // Directories are skipped without a message.
            if (new File(name).isDirectory())
                continue;
            writeMessage(SeisGramText.READING + " " + name);
            // A null byte order keeps the previous one. The last one given is kept for later
            // reads.
            if (seismogramURL[i].binaryTypeName != null)
                binaryTypeName = seismogramURL[i].binaryTypeName;
            // The stream is closed even when reading fails. A failing URL is reported and the
            // other URLs are still read.
            try (InputStream is = GeneralInputStream.openStream(documentBase, name, false)) {
                Seismogram[] read = Seismogram.read(this, is, seismogramURL[i]);
                for (int j = 0; j < read.length; j++) {
                    seismograms.addElement(read[j]);
                }
                if (read.length == 0)
                    writeMessage(SeisGramText.NO_SEISMOGRAMS_READ + " " + name);
            } catch (Exception e) {
                writeMessage(SeisGramText.ERROR_READING + " " + name + ": " + e);
            }
        }
        // When nothing is read, no gather is made or changed. With replaceGather, the old
        // seismograms stay.
        if (seismograms.size() == 0)
            return 0;

        GatherPanel gatherPanel;
        // Any index at or past the end makes a new gather, which is appended at the end whatever
        // the index.
        if (gatherIndex < gatherList.size()) {
            gatherPanel = getGatherListElementAt(gatherIndex);
            if (replaceGather)
                gatherPanel.seismograms = new Seismogram[0];
        } else {
            gatherPanel = new GatherPanel(this, SeisGramText.GATHER + " " + (gatherList.size() + 1));
        }
        for (int i = 0; i < seismograms.size(); i++) {
            gatherPanel.addSeismogram((Seismogram) seismograms.elementAt(i), gatherPanel.getNumberSeismograms());
        }
        // For a gather already in the list this only selects it and updates the display. No second
        // tab is added.
        addGather(gatherPanel, makeActive, true, false);
        writeMessage(seismograms.size() + " " + SeisGramText.SEISMOGRAMS_READ);
        return seismograms.size();
    }

    /**
     * Adds a gather tab, if the gather is not in the list yet, or with replaceActive in the place
     * of the active gather; with updateDisplay the gather navigator and the tools are told.
     */
    public void addGather(GatherPanel gatherPanel, boolean makeActive, boolean updateDisplay, boolean replaceActive) {
        GatherPanel active = getActiveGather();
        // Replacing happens only for a gather not yet in the list. The gather it replaces leaves
        // both the list and the tabs.
        if (replaceActive && active != null && !gatherList.contains(gatherPanel)) {
            int index = gatherList.indexOf(active);
            gatherList.set(index, gatherPanel);
            gatherTabbedPane.setComponentAt(index, gatherPanel);
            gatherTabbedPane.setTitleAt(index, gatherPanel.getGatherTitle());
        } else if (!gatherList.contains(gatherPanel)) {
            gatherList.addElement(gatherPanel);
            gatherTabbedPane.addTab(gatherPanel.getGatherTitle(), gatherPanel);
        }
        if (makeActive)
            gatherTabbedPane.setSelectedComponent(gatherPanel);
        if (updateDisplay) {
            gatherDisplayManager.gatherListChanged();
            setStates_AWT();
        }
    }

    /**
     * Shows the URL in the desktop's web browser; returns false, writing a message if asked, when
     * that cannot be done.
     */
    public boolean launchExternalBrowser(String url, boolean writeErrorMessage) {
        try {
            // An unsupported desktop, a bad URI or a browser failure all end in the catch below.
            Desktop.getDesktop().browse(new URI(url));
            return true;
        } catch (Exception e) {
            if (writeErrorMessage)
                writeMessage(SeisGramText.ERROR_READING + " " + url + ": " + e);
            return false;
        }
    }

    /**
     * Opens the browser dialog on the document base; the first browser shows itself when its URL
     * is a page, later ones share its history and show its first entry.
     */
    protected void openBrowser() {
        // savedComboBox is static, so the history is checked before a new browser is made.
        boolean hadHistory = SeisGram2KSimpleBrowser.savedComboBox != null;
        // Only one browser dialog is open at a time.
        if (browser != null)
            browser.dispose();
        browser = new SeisGram2KSimpleBrowser(this, SeisGramText.OPEN_SEISMOGRAMS, documentBase.toString(),
                CHANNEL_FORMATS, Seismogram.FORMAT_AUTO, true, BINARY_TYPES, BINARY_TYPES[0], true);
        if (hadHistory)
            browser.setVisible(true);
    }

    /**
     * Tool buttons are checked first. A click on one activates its tool and nothing else is done.
     */
    public void actionPerformed(ActionEvent e) {
        for (JToolManager toolManager : toolManagers) {
            // Both buttons are compared, since either one may be the one in the toolbar.
            if (e.getSource() == toolManager.getButton() || e.getSource() == toolManager.getIconButton()) {
                activateToolManager(toolManager);
                return;
            }
        }
        if (e.getSource() == menuItemOpen) {
            openBrowser();
        } else if (e.getSource() == menuItemReadPicks || e.getSource() == menuItemWritePicks) {
            JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
            // The last pick file is preselected.
            if (pickFileName != null)
                chooser.setSelectedFile(new File(pickFileName));
            boolean read = e.getSource() == menuItemReadPicks;
            int answer = read ? chooser.showOpenDialog(this) : chooser.showSaveDialog(this);
            if (answer != JFileChooser.APPROVE_OPTION)
                return;
            if (read) {
                readPicks(chooser.getSelectedFile().getPath());
            } else {
                // The chosen file becomes the pick file before writing, so later writes and reads
                // use it.
                pickFileName = chooser.getSelectedFile().getPath();
                writePicks();
            }
        } else if (e.getSource() == menuItemGatherNavigator) {
            gatherDisplayManager.openGatherNavigator();
        } else if (e.getSource() == menuItemSeedLink) {
            if (new SeedLinkPreferencesDialog().displayPreferencesDialog(this, this, getIconImage()))
                startSeedLink();
        } else if (e.getSource() == menuItemCloseMonitors) {
            // A copy is iterated, since closeMonitorManager removes from the list.
            for (MonitorManager monitorManager : new Vector<MonitorManager>(monitorManagers))
                closeMonitorManager(monitorManager);
        } else if (e.getSource() == menuItemLoadEvents) {
            loadEvents();
        } else if (e.getSource() == menuItemMergeStations) {
            mergeStations();
        } else if (e.getSource() == menuItemExit) {
            // dispose does not close the browser dialog, so it is closed here first.
            if (browser != null)
                browser.dispose();
            dispose();
        }
    }

}
