/*
 * Groups three enums of threshold types (numeric, state and communication status) under one
 * interface, so ISensorConfigurableAlarm.getThresholdType can return any of them and
 * ConfigAlarmUtils can match them with equals. Each enum overrides toString to return a localized
 * label from Messages instead of the constant name. Code that needs the constant name must call
 * name().
 */
package com.obmenix.isxc.alarm.settings.model;

public interface IThresholdType {
	
	/**
	 * Represents the Threshold types for numeric alarms.
	 */
	public enum NumericThresholdTypes implements IThresholdType {
		Minimum_Value,
		Maximum_Value,
		Range,
		Below_Value_for_Time,
		Above_Value_for_Time,
		Rate_of_Increase,
		Rate_of_Decrease;
		
		/**
		 * Compares name() against each constant in turn and picks the matching Messages label.
		 * Every constant has a branch, so the empty-string default is returned only for a constant
		 * added without one.
		 */
		@Override
		public String toString() {
			String s = "";
			
			if (this.name().equals(Minimum_Value.name())) {
				s = Messages.minimum_value;
			} else if (this.name().equals(Maximum_Value.name())) {
				s = Messages.maximum_value;
			} else if (this.name().equals(Range.name())) {
				s = Messages.range;
			} else if (this.name().equals(Below_Value_for_Time.name())) {
				s = Messages.below_value_for_time;
			} else if (this.name().equals(Above_Value_for_Time.name())) {
				s = Messages.above_value_for_time;
			} else if (this.name().equals(Rate_of_Decrease.name())) {
				s = Messages.rate_of_decrease;
			} else if (this.name().equals(Rate_of_Increase.name())) {
				s = Messages.rate_of_increase;
			}

			
			return s;
			
		}
	}
	
	/**
	 * Represents the Threshold types for State Alarms.
	 */
	public enum StateThresholdTypes implements IThresholdType {
		State,
		State_For_Time,
		State_Mismatach,
		State_Mismatach_For_Time;
		
		/**
		 * Branch order differs from declaration order, which does not matter because each name
		 * matches exactly one branch.
		 */
		@Override
		public String toString() {
			String s = "";
			
			if (this.name().equals(State.name())) {
				s = Messages.state;
			} else if (this.name().equals(State_Mismatach.name())) {
				s = Messages.state_mismatch;
			} else if (this.name().equals(State_For_Time.name())) {
				s = Messages.state_for_time;
			} else if (this.name().equals(State_Mismatach_For_Time.name())) {
				s = Messages.state_mismatch_for_time;
			}
			
			return s;
		}

	}
	
	/**
	 * Represents the Threshold types for communication status alarms.
	 */
	public enum CommunicationStatusType implements IThresholdType {
		/**
		 * Single constant, so toString always returns the communication status label.
		 */
		Communication_Status;
		
		@Override
		public String toString() {
			String s = "";
			
			if (this.name().equals(Communication_Status.name())) {
				s = Messages.communication_status;
			}

			return s;
		}
	}
	
}
