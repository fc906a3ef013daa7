/*
 * Runtime inspector and control panel for a Robot entity, with State, Works, Timers, Travel and
 * Transfer tabs that onCreate builds once. onPrepare binds the dialog to an entity, fills the
 * waypoint and entity pickers from the core's entity list, and calls onUpdate. onUpdate copies the
 * robot's works and timer rules into the two tables. Every handler casts entity to Robot and calls
 * into it while holding the core mutex, the same lock onUpdate takes. That serialises these calls
 * with any other code that synchronises on that mutex.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.Robot;
import com.dalmelix.simulation.entities.RobotTimerRule;
import com.dalmelix.simulation.entities.RobotWaypoint;
import com.dalmelix.simulation.entities.RobotWork;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class RobotRuntimeDialog extends EntityRuntimeDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Filled only by onUpdate, one row per RobotWork. All columns are read-only, so the table is a
     * display, not an editor.
     */
    protected BasicTable worksTable;
    /**
     * One row per RobotTimerRule. It is rebuilt from scratch on each onUpdate, like worksTable.
     */
    protected BasicTable timerTable;
    protected JButton executeButton;
    protected JButton startButton;
    protected JButton stopButton;
    protected JButton resetButton;
    protected JButton triggerButton;
    protected JButton refreshButton1;
    protected JButton refreshButton2;

    protected JButton startTravelButton;
    protected JButton stopTravelButton;
    protected JButton transferFrom;
    protected JButton transferTo;
    protected JComboBox<String> waypointBox;
    protected JComboBox<String> entityBox;

    /**
     * Shared by every formatTime call. Its pattern shows hours down to milliseconds with no date
     * part.
     */
    private final SimpleDateFormat format;

    public RobotRuntimeDialog(JFrame parent) {
        super(parent);
        setSize(400, 400);
        this.format = new SimpleDateFormat("HH:mm:ss.SSS");
    }

    @Override
    public void onCreate() {
        // super.onCreate() runs first. Each tab below is then added to tabbedPane in order, which
        // fixes the tab order the user sees.
        super.onCreate();

        JPanel stateTab = DialogUtils.createTabPanel("State", tabbedPane);
        stateTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        stateTab.add(createStatePanel());

        JPanel worksTab = DialogUtils.createTabPanel("Works", tabbedPane);
        worksTab.setLayout(new BorderLayout());
        worksTab.add(createWorkPanel());

        JPanel timersTab = DialogUtils.createTabPanel("Timers", tabbedPane);
        timersTab.setLayout(new BorderLayout());
        timersTab.add(createTimersPanel());

        JPanel travelTab = DialogUtils.createTabPanel("Travel", tabbedPane);
        travelTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        travelTab.add(createTravelPanel());

        JPanel transferTab = DialogUtils.createTabPanel("Transfer", tabbedPane);
        transferTab.setLayout(new FlowLayout(FlowLayout.LEFT));
        transferTab.add(createTransferPanel());
    }

    /**
     * Four buttons follow the same pattern: lock the core mutex, call one Robot control method,
     * then refresh the animation after the lock is released.
     */
    public JPanel createStatePanel() {
        startButton = DialogUtils.createButton("Start Robot", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                Robot robot = (Robot) entity;

                // The robot call runs under the core mutex so it is serialised with onUpdate and
                // with other code that locks the same object.
                synchronized (robot.getCore().getMutex()) {
                    robot.startRobot();
                }

                // The refresh happens outside the synchronized block, so drawing does not hold the
                // mutex.
                getAnimation().refresh();
            }
        });

        stopButton = DialogUtils.createButton("Stop Robot", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                Robot robot = (Robot) entity;

                synchronized (robot.getCore().getMutex()) {
                    robot.stopRobot();
                }

                getAnimation().refresh();
            }
        });

        resetButton = DialogUtils.createButton("Reset Robot", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                Robot robot = (Robot) entity;

                synchronized (robot.getCore().getMutex()) {
                    robot.resetRobot();
                }

                getAnimation().refresh();
            }
        });

        triggerButton = DialogUtils.createButton("Trigger Robot", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                Robot robot = (Robot) entity;

                synchronized (robot.getCore().getMutex()) {
                    robot.triggerEntity();
                }

                getAnimation().refresh();
            }
        });

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(4, 1, 5, 5));
        panel.add(startButton);
        panel.add(stopButton);
        panel.add(resetButton);
        panel.add(triggerButton);
        return panel;
    }

    public JPanel createWorkPanel() {
        String[] columns = new String[]{"Name", "Delay", "Type", "Handler"};

        worksTable = new BasicTable(columns);
        // Columns 0 to 3 map to Name, Delay, Type and Handler. All four are locked against
        // editing.
        worksTable.setEditable(0, false);
        worksTable.setEditable(1, false);
        worksTable.setEditable(2, false);
        worksTable.setEditable(3, false);

        worksTable.getColumnModel().getColumn(0).setPreferredWidth(100);
        worksTable.getColumnModel().getColumn(1).setPreferredWidth(50);
        worksTable.getColumnModel().getColumn(2).setPreferredWidth(50);
        worksTable.getColumnModel().getColumn(3).setPreferredWidth(100);

        // Lets the user start a work item by hand. A modal form asks for a name, a delay and a
        // synch flag, then schedules a TestWork on the robot.
        executeButton = DialogUtils.createButton("Execute", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                // The defaults prefill the form, so clicking OK straight away starts a work named
                // "Test Work" with delay 5000, run synchronously.
                JTextField nameInput = new JTextField("Test Work");
                JTextField delayInput = new JTextField("5000");
                JCheckBox synchInput = new JCheckBox();
                synchInput.setBorder(BorderFactory.createEmptyBorder());
                synchInput.setSelected(true);

                JPanel panel = new JPanel();
                panel.setLayout(new GridLayout(3, 1, 5, 5));
                panel.add(DialogUtils.createLabelledComponent("name:", nameInput, 75, 100));
                panel.add(DialogUtils.createLabelledComponent("delay:", delayInput, 75, 100));
                panel.add(DialogUtils.createLabelledComponent("synch:", synchInput, 75, 100));

                // The form has no parent component. A Cancel click or closing the window gives a
                // result other than OK_OPTION and does nothing.
                int result = JOptionPane.showConfirmDialog(null, panel, "Summary", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (result == JOptionPane.OK_OPTION) {
                    final String name = nameInput.getText();
                    // The delay text goes through IntegerProperty.parseInteger with 0 as its
                    // second argument.
                    final int delay = IntegerProperty.parseInteger(delayInput.getText(), 0);
                    final boolean synch = synchInput.isSelected();
                    final Robot robot = (Robot) entity;

                    // The checkbox picks between startSynchWork and startAsynchWork. Both get the
                    // same name and delay and a fresh TestWork, under the core mutex.
                    synchronized (robot.getCore().getMutex()) {
                        if (synch)
                            robot.startSynchWork(name, delay, new TestWork(name, robot));
                        else
                            robot.startAsynchWork(name, delay, new TestWork(name, robot));
                    }

                    getAnimation().refresh();
                    // onUpdate is called straight after scheduling so the new work shows in the
                    // Works table without pressing Refresh.
                    onUpdate();
                }
            }
        });

        // This button and refreshButton2 only call onUpdate. That reloads both tables, not just
        // the one on the visible tab.
        refreshButton1 = DialogUtils.createButton("Refresh", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                onUpdate();
            }
        });

        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(new JScrollPane(worksTable));

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(executeButton);
        buttonPanel.add(refreshButton1);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(tablePanel, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        return panel;
    }

    public JPanel createTimersPanel() {
        String[] columns = new String[]{"Name", "Delay", "Type", "Count", "Last Time"};

        timerTable = new BasicTable(columns);
        timerTable.setEditable(0, false);
        timerTable.setEditable(1, false);
        timerTable.setEditable(2, false);
        timerTable.setEditable(3, false);
        timerTable.setEditable(4, false);

        timerTable.getColumnModel().getColumn(0).setPreferredWidth(100);
        timerTable.getColumnModel().getColumn(1).setPreferredWidth(50);
        timerTable.getColumnModel().getColumn(2).setPreferredWidth(50);
        timerTable.getColumnModel().getColumn(3).setPreferredWidth(50);
        timerTable.getColumnModel().getColumn(4).setPreferredWidth(50);

        refreshButton2 = DialogUtils.createButton("Refresh", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                onUpdate();
            }
        });

        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(new JScrollPane(timerTable));

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(refreshButton2);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(tablePanel, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * The waypoint box offers only RobotWaypoint ids, which onPrepare fills. Its auto-completion
     * lets the user type an id instead of scrolling.
     */
    public JPanel createTravelPanel() {
        waypointBox = new JComboBox<>();
        DialogUtils.enableAutoCompletion(waypointBox);

        startTravelButton = DialogUtils.createButton("Travel Start", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                // The selected id is resolved again through the core at click time. A null result,
                // or an entity that is not a RobotWaypoint, fails the instanceof test and the
                // click does nothing.
                Entity target = entity.getCore().getEntityById((String) waypointBox.getSelectedItem());
                if (target instanceof RobotWaypoint) {
                    synchronized (entity.getCore().getMutex()) {
                        Robot robot = (Robot) entity;
                        robot.startTravelling((RobotWaypoint) target);
                    }
                }
            }
        });

        stopTravelButton = DialogUtils.createButton("Travel Stop", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                synchronized (entity.getCore().getMutex()) {
                    Robot robot = (Robot) entity;
                    robot.stopTravelling();
                }
            }
        });

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(3, 1, 5, 5));
        panel.add(DialogUtils.createLabelledComponent("Waypoint:", waypointBox, 75, 175));
        panel.add(startTravelButton);
        panel.add(stopTravelButton);
        return panel;
    }

    /**
     * Unlike the waypoint box, entityBox lists every entity id in the core, including the robot
     * itself.
     */
    public JPanel createTransferPanel() {
        entityBox = new JComboBox<>();
        DialogUtils.enableAutoCompletion(entityBox);

        transferFrom = DialogUtils.createButton("Transfer From", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                // Partner lookup happens outside the mutex. Only the robot transfer call runs
                // inside it. A missing id yields null and nothing is transferred.
                Entity partner = entity.getCore().getEntityById((String) entityBox.getSelectedItem());
                if (partner != null) {
                    synchronized (entity.getCore().getMutex()) {
                        Robot robot = (Robot) entity;
                        robot.getItemFrom(partner);
                    }
                }
            }
        });

        // Mirrors Transfer From but calls putItemTo. It skips a null partner the same way.
        transferTo = DialogUtils.createButton("Transfer To", new ActionListener() {
            @Override
            public synchronized void actionPerformed(ActionEvent e) {
                Entity partner = entity.getCore().getEntityById((String) entityBox.getSelectedItem());
                if (partner != null) {
                    synchronized (entity.getCore().getMutex()) {
                        Robot robot = (Robot) entity;
                        robot.putItemTo(partner);
                    }
                }
            }
        });

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(3, 1, 5, 5));
        panel.add(DialogUtils.createLabelledComponent("Entity:", entityBox, 75, 175));
        panel.add(transferFrom);
        panel.add(transferTo);
        return panel;
    }

    /**
     * Both combo boxes must already exist, so this relies on onCreate having run. Clearing them
     * first stops ids piling up when the dialog is prepared for another entity.
     */
    @Override
    public void onPrepare(Entity _entity) {
        super.onPrepare(_entity);

        waypointBox.removeAllItems();
        entityBox.removeAllItems();

        // Each RobotWaypoint id is added to both boxes. Every other entity id goes only into
        // entityBox.
        for (Entity e : _entity.getCore().getEntities()) {
            if (e instanceof RobotWaypoint)
                waypointBox.addItem(e.getId());
            entityBox.addItem(e.getId());
        }

        // Loads the tables for the new entity right away, so the dialog never shows the previous
        // robot's rows.
        onUpdate();
    }

    /**
     * Holds the core mutex for the whole copy, so each table's row count and contents come from
     * the same state of the works and timer lists.
     */
    @Override
    public void onUpdate() {
        final Robot robot = (Robot) entity;

        synchronized (entity.getCore().getMutex()) {
            // setRowCount sizes the table to the list first. Each row is then overwritten by
            // index, and surplus rows from a longer earlier list are dropped. Example: 3 works
            // after a previous 5 gives rows 0 to 2.
            worksTable.setRowCount(robot.getWorks().size());

            int row = 0;
            for (RobotWork work : robot.getWorks()) {
                worksTable.setValueAt(work.getName(), row, 0);
                worksTable.setValueAt(work.getDelay(), row, 1);
                worksTable.setValueAt(work.getType(), row, 2);
                // Shows the runnable's toString(). For TestWork, which does not override it, that
                // is Object's default class-name-and-hash text.
                worksTable.setValueAt(work.getRunnable().toString(), row, 3);
                row++;
            }

            // The row counter is reused for the timer table, so it must start again at 0.
            row = 0;

            timerTable.setRowCount(robot.getTimers().size());
            for (RobotTimerRule rule : robot.getTimers()) {
                timerTable.setValueAt(rule.getName(), row, 0);
                timerTable.setValueAt(rule.getDelay(), row, 1);
                timerTable.setValueAt(rule.getType(), row, 2);
                timerTable.setValueAt(rule.getCount(), row, 3);
                // Last Time goes through formatTime, so a timer rule whose last time is 0 shows
                // "-".
                timerTable.setValueAt(formatTime(rule.getLastTime()), row, 4);
                row++;
            }
        }
    }

    /**
     * Turns a millisecond timestamp into HH:mm:ss.SSS text in the JVM's default time zone.
     * Example: 1500 with a UTC default zone gives "00:00:01.500".
     */
    public String formatTime(long time) {
        // Zero is treated as "no time recorded" and shown as a dash rather than formatted.
        if (time == 0)
            return "-";
        return format.format(new Date(time));
    }


    /**
     * A minimal Runnable handed to the robot by the Execute button. When it runs, it only writes
     * one log line naming the work.
     */
    public class TestWork implements Runnable {
        private final String name;
        private final Robot robot;

        public TestWork(String name, Robot robot) {
            this.name = name;
            this.robot = robot;
        }

        @Override
        public void run() {
            robot.logInfo("Example work of " + name + " done");
        }
    }

}
