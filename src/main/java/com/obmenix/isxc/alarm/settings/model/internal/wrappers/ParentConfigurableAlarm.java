package com.obmenix.isxc.alarm.settings.model.internal.wrappers;

import com.obmenix.isxc.alarm.settings.model.IConfigurableAlarm;
import com.obmenix.isxc.threshold.Severity;
import com.obmenix.isxc.threshold.model.Threshold;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * This ConfigurableAlarm contains other configurable alarms so that the UI can be layered correctly.
 */
public class ParentConfigurableAlarm<T extends IConfigurableAlarm> implements IConfigurableAlarm {
    /**
     * Name, description, severity and threshold are stored as set; nothing derives them from the
     * children.
     */
    private String description;
    /**
     * Always -1. It marks a grouping node, which getAlarmIds skips.
     */
    private final long id = -1;
    private String name;
    private Severity severity;
    private Threshold threshold;
    protected String key;
    private final List<T> alarms;
    private boolean isSorted;

    /**
     * Constructor for ParentConfigurableAlarm.
     * @param key the key used to uniquely identify this parent element
     */
    public ParentConfigurableAlarm(final String key) {
        this.key = key;
        alarms = new ArrayList<T>();
    }
    
    /**
     * Adds a ConfigurableAlarm to the list of underlying alarms.  This should be added using
     * this method to take advantage of the sorting of the list.
     * @param alarm the ConfigurableAlarm to add to the list
     */
    public synchronized void addAlarm(final T alarm) {
        alarms.add(alarm);
        // Every add forces the next getAlarms call to sort again.
        isSorted = false;
    }
    
    /** Clear the list of contained alarms. */
    public synchronized void clear() {
        // Clearing does not touch isSorted; the next addAlarm resets it.
        alarms.clear();
    }
    
    /** @return the unmodifiable list of contained alarms. */
    public synchronized List<T> getAlarms() {
        final LinkedList<T> sortedList = new LinkedList<T>(alarms);
        if (!alarms.isEmpty() && !isSorted) {
            // Only pairs of parents are ordered, by display name through the default locale's
            // Collator. Any pair involving a leaf compares equal.
            Collections.sort(sortedList, new Comparator<T>() {
                @Override
                public int compare(final T alarm1, final T alarm2) {
                    if (alarm1 instanceof ParentConfigurableAlarm && alarm2 instanceof ParentConfigurableAlarm) {
                        final ParentConfigurableAlarm parent1 = (ParentConfigurableAlarm)alarm1;
                        final ParentConfigurableAlarm parent2 = (ParentConfigurableAlarm)alarm2;
                        return Collator.getInstance().compare(parent1.getDisplayName(), parent2.getDisplayName());
                    }
                    return 0;
                }
            });
            isSorted = true;
        }
        // The sorted order is written back, so later calls copy it without sorting until another
        // add.
        alarms.clear();
        alarms.addAll(sortedList);
        // Callers get a read-only view of a copy; the internal list cannot be changed through it.
        return Collections.unmodifiableList(sortedList);
    }
    
    /** @return the unmodifiable list of contained alarms that are unsorted */
    public synchronized List<T> getUnsortedAlarms() {
        return Collections.unmodifiableList(new ArrayList<T>(alarms));
    }
    
    /** @param key the key of the parent alarm that you are searching for
     * @return true if any of the contained alarms contain the key specified
     */
    public synchronized boolean containsChildWithKey(final String key) {
        boolean contains = false;
        for (final T alarm : alarms) {
            if (alarm instanceof ParentConfigurableAlarm) {
                // Only direct children are searched, and each child key must be non-null.
                if (((ParentConfigurableAlarm)alarm).getKey().equals(key)) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }
    
    /** @param key the key of the parent alarm that you are searching for
     * @return the alarm contained in this parent alarm that has matching key, or
     *         null if not such alarm exists
     */
    public synchronized ParentConfigurableAlarm<?> getChildWithKey(final String key) {
        ParentConfigurableAlarm<?> returnAlarm = null;
        for (final T alarm : alarms) {
            if (alarm instanceof ParentConfigurableAlarm) {
                if (((ParentConfigurableAlarm)alarm).getKey().equals(key)) {
                    returnAlarm = (ParentConfigurableAlarm)alarm;
                    break;
                }
            }
        }
        return returnAlarm;
    }
    
    /** @return a list of the alarm IDs of the directly contained alarms, skipping those
     * with ID -1 such as nested ParentConfigurableAlarms.
     */
    public synchronized List<Long> getAlarmIds() {
        final List<Long> ids = new ArrayList<Long>();
        for (final T alarm : alarms) {
            // Skips the -1 of nested parents; their children's ids are not included.
            if (alarm.getId() != -1)  {                
                ids.add(alarm.getId());
            }
        }
        return ids;
    }
    
    /** @return the number of Configurable Alarms contained in this ParentConfigurableAlarm. */
    public synchronized int getCount() {
        int count = 0;
        for (final T alarm : alarms) {
            if (alarm instanceof ParentConfigurableAlarm) {
                // Counts leaves recursively. Only DeviceConfigurableAlarm and
                // SensorConfigurableAlarm add one, and other types add nothing. Each child's lock
                // is taken while this one is held.
                count += ((ParentConfigurableAlarm)alarm).getCount();
            } else if (alarm instanceof DeviceConfigurableAlarm || alarm instanceof SensorConfigurableAlarm) {
                count++;
            }
        }
        return count;
    }

    /** @return the key. */
    public String getKey() {
        return key;
    }
    
    /** @param key the key to set. */
    public void setKey(final String key) {
        this.key = key;
    }

    /** @return the displayed name. */
    public String getDisplayName() {
        // By default the key doubles as display name, which getAlarms sorts by; subclasses
        // override it.
        return key;
    }
    
    /** @return true if any of the contained alarms are enabled. */
    @Override
    public synchronized boolean isEnabled() {
        boolean returnValue = false;
        // True if any child is enabled; an empty parent counts as disabled.
        for (final IConfigurableAlarm alarm : alarms) {
            if (alarm.isEnabled()) {
                returnValue = true;
                break;
            }
        }
        return returnValue;
    }

    /** {@inheritDoc} */
    @Override
    public String getDescription() {
        return description;
    }

    /** {@inheritDoc} */
    @Override
    public long getId() {
        return id;
    }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        return name;
    }

    /** {@inheritDoc} */
    @Override
    public Severity getSeverity() {
        return severity;
    }

    /** {@inheritDoc} */
    @Override
    public Threshold getThreshold() {
        return threshold;
    }

    /** {@inheritDoc} */
    @Override
    public void setName(final String text) {
        name = text;
    }

    /** {@inheritDoc} */
    @Override
    public void setSeverity(final Severity severity) {
        this.severity = severity;
    }

    /** {@inheritDoc} */
    @Override
    public void setThreshold(final Threshold threshold) {
        this.threshold = threshold;
    }

}
