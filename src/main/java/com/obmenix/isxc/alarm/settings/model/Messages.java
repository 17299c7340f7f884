/*
 * Holds the localized UI strings for the alarm settings model, loaded through Eclipse NLS. When
 * the class initializes, the static block calls NLS.initializeMessages. That fills each public
 * static String field from the properties bundle named by BUNDLE_NAME, matching each key to a
 * field name. IThresholdType labels and the IAlarmActionService display constants read these
 * fields, so their first use triggers the loading.
 */
package com.obmenix.isxc.alarm.settings.model;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
	/**
	 * Base name of the properties bundle. Each field name must equal a key in it, so renaming a
	 * field without renaming its key leaves that field without its translated text.
	 */
	private static final String BUNDLE_NAME = "com.obmenix.isxc.alarm.settings.model.messages"; //$NON-NLS-1$
	
	/**
	 * The fields are public, static and non-final because NLS assigns them by reflection during
	 * class initialization.
	 */
	public static String above_value_for_time;
	
	public static String airflow;
	public static String audio;
	public static String battery;
	public static String below_value_for_time;
	
	public static String bypass;
	public static String capacity;
	public static String communication;
	public static String consolidated;
	public static String consolidated_eventstorm;
	public static String consolidated_thrashing;
	public static String current;
	public static String custom_logic;
		
	public static String device;
	public static String dewpoint;
	
	public static String door;
	
	public static String drycontact;
	public static String essential;
	
	public static String humidity;
	public static String input;
	public static String isxc;
	public static String maximum_value;
	public static String minimum_value;
	public static String motion;
	
	
	public static String navigationAlarmCategory;
	public static String navigationDeviceGroup;
	public static String navigationDeviceType;
	public static String navigationNotificationPolicy;
	public static String navigationPhysicalLayout;
	public static String other_numeric;
	public static String other_state;
	public static String output;
	
	public static String power_va;
	public static String power_watts;
	public static String range;
	
	public static String rate_of_decrease;
	public static String rate_of_increase;
	public static String state;
	public static String state_for_time;
	public static String state_mismatch;
	public static String state_mismatch_for_time;
	
	public static String communication_status;
	
	public static String system;
	public static String temperature;
	
	public static String voltage;
	public static String sec;
	
	public static String alarm_value_time;
	public static String alarm_value_range;
	
	public static String AlarmTextServiceLoadingMessage;
	
	
	/**
	 * IAlarmActionService.JPEG_DISPLAY and MJPEG_DISPLAY copy these two values when that interface
	 * initializes, so they keep the text loaded at that moment.
	 */
	public static String jpg_display;
	
	public static String mjpg_display;
	
	public static String loadingAlarmActions;
	
	public static String loadingNotificationPolicies;

	public static String loadingAlarmConfiguration;
	
	public static String loadingDeviceAlarms;
	
	public static String nopolicy;
	public static String thresholdNotLoadedText;
	public static String categoryTemp;
	public static String categoryFault;
	public static String categoryComm;
	public static String categoryHumid;
	public static String categoryBypass;
	public static String categoryInput;
	public static String categoryOutput;
	public static String categoryBattery;
	public static String categoryPower;
	public static String categoryCooling;
	public static String categoryDevice;
	public static String categoryRack;
	public static String categoryUnknown;
	public static String categoryLiebert;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor blocks instantiation, so all access goes through the static fields.
	 */
	private Messages() {
	}
}
