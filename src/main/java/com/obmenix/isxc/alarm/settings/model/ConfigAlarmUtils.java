package com.obmenix.isxc.alarm.settings.model;

import com.obmenix.isxc.device.model.device.IUnitsService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.ui.PlatformUI;

/**
 * This class contains useful utilities that work with IConfigurableAlarm objects
 *
 */

public final class ConfigAlarmUtils {

	private ConfigAlarmUtils() {
		// Does nothing
	}
	
	/**
	 * Filters the alarmsToFilter collection based on whether it matches the threshold type.
	 * 
	 * @param alarmsToFilter The list of alarms to filter
	 * @param thresholdType A threshold type to match
	 * @return All of the values in the alarmsToFilter collection that match the threshold type.
	 */
	public static Collection<IConfigurableAlarm> filterConfigurableAlarms(Collection<ISensorConfigurableAlarm> alarmsToFilter, IThresholdType thresholdType)  {
		// A LinkedHashSet keeps the input order and drops duplicates. thresholdType must not be
		// null, since equals is called on it.
		LinkedHashSet<IConfigurableAlarm> filteredAlarms = new LinkedHashSet<IConfigurableAlarm>();
		
		for (ISensorConfigurableAlarm configurableAlarm : alarmsToFilter) {			
			if (thresholdType.equals(configurableAlarm.getThresholdType())) {
				filteredAlarms.add(configurableAlarm);				
			}
		}
		
		return filteredAlarms;
	}
	
	/**
	 * Returns whether all of the configurableAlarms have the same compare id.
	 * 
	 * @param input A collection of alarms to verify
	 * @return Whether all of the alarms in the collection have the same compare id
	 */
	public static boolean hasAllSameUnits(Collection<ISensorConfigurableAlarm> input) {

		boolean same = true;

		// input must not be empty: iterator().next() throws NoSuchElementException on an empty
		// collection.
		ISensorConfigurableAlarm first = input.iterator().next();
		
		String lastCompareId = first.getCompareId();
		
		for (ISensorConfigurableAlarm configurableAlarm : input) {
			// Two null compare ids count as equal. lastCompareId is only reassigned after a match,
			// so every alarm is in effect compared with the first one.
			if (lastCompareId == null && configurableAlarm.getCompareId() == null) {
				// Just continue here as they are both the same
				continue;
			} else if (lastCompareId != null && configurableAlarm.getCompareId() == null) {
				same = false;
				break;
			} else if (lastCompareId == null && configurableAlarm.getCompareId() != null) {
				same = false;
				break;
			} else if (!lastCompareId.equals(configurableAlarm.getCompareId())) {
				same = false;
				break;
			}
			
			lastCompareId = configurableAlarm.getCompareId();
		}

		return same;
	}
	
	/**
	 * Returns whether all of the sensors have the same units.
	 * 
	 * @param sensorIds The ids of the sensors to verify
	 * @param unitsService The units service used to resolve the units
	 * @return Whether all of the sensors have the same units
	 */
	public static boolean hasAllSameUnits(Collection<String> sensorIds, IUnitsService unitsService) {
		ISensorService sensorService = (ISensorService) PlatformUI.getWorkbench().getService(ISensorService.class);
		
		boolean same = true;
		
		// An empty sensorIds collection returns true. A null units value after a non-null one
		// gives false.
		String found = null;
		for (String sensorId : sensorIds) {
			if (found == null) {
				found = sensorService.getUnits(sensorId, unitsService);
			} else if (!found.equals(sensorService.getUnits(sensorId, unitsService))) {
				same = false;
				break;
			}
		}
		
		
		
		return same;
	}
	
	/**
	 * Sub lists the array in accordance to the specified start and end indices.
	 * 
	 * @param list The List to manipulate
	 * @param startIndex The index to start from
	 * @param endIndex The index to end at
	 * @return The sub list of the list
	 */
	public static Set<?> subList(Set<?> list, int startIndex, int endIndex)
	{
		// startIndex is inclusive and endIndex is exclusive, in iteration order. For example,
		// {a,b,c,d} with 1 and 3 gives {b,c}. Out-of-range indices just give fewer elements.
		Set<Object> returnList = new LinkedHashSet<Object>();
		int i = 0;
		for (Object alarm : list) {
			if (startIndex <= i && i < endIndex) {
				returnList.add(alarm);
			}
			i++;
		}

		
		return returnList;

	}
	
	/**
	 * Returns the index of toFind in the list of alarms.
	 * 
	 * @param list The list to search
	 * @param toFind the alarm to find
	 * @return The index of toFind
	 */
	public static int indexOf(Set<IConfigurableAlarm> list, IConfigurableAlarm toFind) {
		// When toFind is absent, the loop runs to the end and returns list.size(), never -1.
		int index = 0;
		for (IConfigurableAlarm alarm : list) {
			if (toFind.equals(alarm)) {
				break;
			}
			index++;
		}
		return index;
		
	}
	
	
}
