/* Stand-in for com.obmenix.varlib.model.exposed.ExposedAlarmDefinitions of the varlib library: an alarm definition
 * set, which gives the texts of the alarms a kind of device raises. */
package com.obmenix.varlib.model.exposed;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An alarm definition set: alarm code to the texts of that alarm.
 */
public class ExposedAlarmDefinitions implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;

	private final Map<String, ExposedAlarmDefInfo> infos = new LinkedHashMap<String, ExposedAlarmDefInfo>();

	/**
	 * @param id the id of the set
	 */
	public ExposedAlarmDefinitions(final String id) {
		this.id = id;
	}

	/** @return the id of the set */
	public String getId() {
		return id;
	}

	/**
	 * @param alarmCode the alarm code
	 * @param info the texts of that alarm
	 */
	public void put(final String alarmCode, final ExposedAlarmDefInfo info) {
		infos.put(alarmCode, info);
	}

	/**
	 * @param alarmCode the alarm code
	 * @return the texts of that alarm, or null if the set does not define it
	 */
	public ExposedAlarmDefInfo getAlarmDefInfo(final String alarmCode) {
		return infos.get(alarmCode);
	}

	/**
	 * The texts of an alarm: its name and description when active, and the recommended action.
	 */
	public static class ExposedAlarmDefInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String activeName;

		private final String activeDescription;

		private final String recommendedAction;

		/**
		 * @param activeName name of the alarm when active
		 * @param activeDescription description of the alarm when active
		 * @param recommendedAction what to do about it
		 */
		public ExposedAlarmDefInfo(final String activeName, final String activeDescription,
				final String recommendedAction) {
			this.activeName = activeName;
			this.activeDescription = activeDescription;
			this.recommendedAction = recommendedAction;
		}

		/** @return name of the alarm when active */
		public String getActiveName() {
			return activeName;
		}

		/** @return description of the alarm when active */
		public String getActiveDescription() {
			return activeDescription;
		}

		/** @return what to do about it */
		public String getRecommendedAction() {
			return recommendedAction;
		}
	}
}
