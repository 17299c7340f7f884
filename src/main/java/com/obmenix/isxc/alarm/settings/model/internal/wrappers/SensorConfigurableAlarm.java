package com.obmenix.isxc.alarm.settings.model.internal.wrappers;

import com.obmenix.isxc.alarm.settings.model.ISensorAlarmService;
import com.obmenix.isxc.alarm.settings.model.ISensorConfigurableAlarm;
import com.obmenix.isxc.alarm.settings.model.IThresholdType;
import com.obmenix.isxc.alarm.settings.model.Messages;
import com.obmenix.isxc.device.model.device.IUnitsService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;
import com.obmenix.isxc.threshold.model.CommunicationStatus;
import com.obmenix.isxc.threshold.model.Maximum;
import com.obmenix.isxc.threshold.model.Minimum;
import com.obmenix.isxc.threshold.model.Range;
import com.obmenix.isxc.threshold.model.RateOfChange;
import com.obmenix.isxc.threshold.model.SensorThreshold;
import com.obmenix.isxc.threshold.model.StateMatch;
import com.obmenix.isxc.threshold.model.StateMismatch;
import com.obmenix.isxc.threshold.model.TemporalMaximum;
import com.obmenix.isxc.threshold.model.TemporalMinimum;
import com.obmenix.isxc.threshold.model.TemporalStateMatch;
import com.obmenix.isxc.threshold.model.TemporalStateMismatch;
import com.obmenix.isxc.threshold.model.Threshold;
import com.obmenix.varlib.model.sensors.CalculatedNumSensorValue;
import com.obmenix.varlib.model.sensors.CalculatedStateSensorValue;
import com.obmenix.varlib.model.sensors.NumberSensor;
import com.obmenix.varlib.model.sensors.NumberSensorValue;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorFormat;
import com.obmenix.varlib.model.sensors.SensorValueCalculator;
import com.obmenix.varlib.model.sensors.StateSensor;
import com.obmenix.varlib.model.sensors.StateSensorCalculationContext;
import com.obmenix.varlib.model.sensors.StateSensorValue;
import com.obmenix.varlib.model.sensors.UserNumSensorFormatRequestImpl;
import com.obmenix.varlib.model.sensors.UserSensorFormatRequest;
import com.obmenix.varlib.model.sensors.UserStateSensorFormatRequest;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;

/**
 * This wraps a SensorThreshold for alarm settings. It derives the threshold type and the display
 * precision from it, and formats the threshold value and measurement for display.
 */
public class SensorConfigurableAlarm extends ConfigurableAlarm implements ISensorConfigurableAlarm
{

    private final IUnitsService unitsService;

    private final ISensorService sensorService;

    private final ISensorAlarmService alarmService;

    /**
     * Number of decimal places for formatting
     */
    private int decimalPlaces = 0;

    /**
     * Unit format request for formtting with the
     * number of decimal places the sensor supports
     */
    private UserSensorFormatRequest ufrThreshFormat = null;

    /**
     * Constructor
     */
    @SuppressWarnings ("restriction")
     public SensorConfigurableAlarm(final Threshold threshold)
    {
        // The services come from the running workbench, so this class can only be built inside it.
        this.unitsService = (IUnitsService)PlatformUI.getWorkbench().getService(IUnitsService.class);
        this.sensorService = (ISensorService)PlatformUI.getWorkbench().getService(ISensorService.class);
        this.alarmService = (ISensorAlarmService)PlatformUI.getWorkbench().getService(ISensorAlarmService.class);
        // This runs last because setDecimalPlaces uses sensorService, which must already be
        // assigned.
        this.setThreshold(threshold);

    }

    /**
     * Get the sensor identifier for the sensor associated with this alarm
     *
     * @return the sensorId
     */
    public String getSensorId()
    {
        return this.sensorId;
    }

    /**
     * Utility function to get the Sensor of this Alarm
     *
     * @return Sensor
     */
    private Sensor getSensor()
    {
        // The lookup uses both the sensor and device ids, and may return null.
        return sensorService.getSensor(this.sensorId, this.deviceId);

    }

    /**
     * Utility function to get the sensor format of the sensor of this Alarm
     *
     * @return SensorFormat
     */
    private SensorFormat getSensorFormat()
    {
        // The format is looked up from this alarm, so it depends on the sensor and device ids
        // already set by setThreshold.
        return alarmService.getSensorFormatForAlarm(this);
    }

    /**
     * Set this alarm from the threshold specified; only sensor thresholds are taken.
     *
     * @param threshold
     */
    final public void setThreshold(final Threshold threshold)
    {
        // Anything other than a SensorThreshold is ignored completely: the superclass threshold,
        // ids and type are all left unchanged.
        if (threshold instanceof SensorThreshold)
        {
            super.setThreshold(threshold);
            SensorThreshold st = (SensorThreshold)threshold;
            this.sensorId = st.getSensorIdentifier();
            this.deviceId = st.getDeviceIdentifier();

            // The first matching instanceof wins, so a subtype of an earlier-listed class falls
            // into that earlier branch. Reordering these branches can change the resulting
            // thresholdType.
            if (st instanceof CommunicationStatus)
            {
                this.thresholdType = IThresholdType.CommunicationStatusType.Communication_Status;
            }
            else if (st instanceof Maximum)
            {
                this.thresholdType = IThresholdType.NumericThresholdTypes.Maximum_Value;
                // Numeric thresholds also fix the display precision from the sensor increment.
                this.setDecimalPlaces(st);
            }
            else if (st instanceof Minimum)
            {
                this.thresholdType = IThresholdType.NumericThresholdTypes.Minimum_Value;
                this.setDecimalPlaces(st);

            }
            else if (st instanceof Range)
            {
                this.thresholdType = IThresholdType.NumericThresholdTypes.Range;
                this.setDecimalPlaces(st);
            }
            else if (st instanceof TemporalMaximum)
            {
                this.thresholdType = IThresholdType.NumericThresholdTypes.Above_Value_for_Time;
                this.setDecimalPlaces(st);
            }
            else if (st instanceof TemporalMinimum)
            {
                this.thresholdType = IThresholdType.NumericThresholdTypes.Below_Value_for_Time;
                this.setDecimalPlaces(st);
            }
            else if (st instanceof RateOfChange)
            {
                RateOfChange roc = (RateOfChange)st;
                final double delta = roc.getDelta();

                // The sign of delta alone picks the direction. A delta of zero counts as an
                // increase.
                if (delta < 0)
                {
                    this.thresholdType = IThresholdType.NumericThresholdTypes.Rate_of_Decrease;
                }
                else
                {
                    this.thresholdType = IThresholdType.NumericThresholdTypes.Rate_of_Increase;
                }
                this.setDecimalPlaces(st);
            }
            else if (st instanceof StateMatch)
            {
                this.thresholdType = IThresholdType.StateThresholdTypes.State;
            }
            else if (st instanceof StateMismatch)
            {
                this.thresholdType = IThresholdType.StateThresholdTypes.State_Mismatach;
            }
            else if (st instanceof TemporalStateMatch)
            {
                this.thresholdType = IThresholdType.StateThresholdTypes.State_For_Time;
            }
            else if (st instanceof TemporalStateMismatch)
            {
                this.thresholdType = IThresholdType.StateThresholdTypes.State_Mismatach_For_Time;
            }
        }
    }

    /**
     * Calculates and sets the number of decimal places to use when converting
     * SensorValues
     * 
     * @param st The SensorThreshold
     */
    private void setDecimalPlaces(final SensorThreshold st)
    {
        this.decimalPlaces = 1;
        Double increment = this.sensorService.getSensorIncrement(st.getSensorIdentifier());
        if (increment < 1)
        {

            // BigDecimal.valueOf goes through Double.toString, so 0.1 stays "0.1" rather than its
            // long binary expansion. stripTrailingZeros plus toPlainString avoids scientific
            // notation: 1.0E-4 becomes "0.0001", which gives 4 places, and 0.050 becomes "0.05",
            // which gives 2.
            String decimalString = BigDecimal.valueOf(increment).stripTrailingZeros().toPlainString();
            // An increment below 1 with no '.' in its plain form keeps the default of 1 place.
            // Examples are 0, which prints as "0", and negative whole numbers such as "-1".
            if (decimalString.indexOf('.') != -1)
            {
                this.decimalPlaces = decimalString.substring(decimalString.indexOf('.') + 1).length();
            }
        }

        else
        {
            // Increments of 1 or more show whole numbers only, so 5.0 gives 0 places.
            this.decimalPlaces = 0;
        }
        // This format is only built for numeric thresholds. For state and communication thresholds
        // it stays null, or keeps whatever an earlier numeric threshold on this object left.
        this.ufrThreshFormat = new UserNumSensorFormatRequestImpl(null, this.decimalPlaces, decimalPlaces, false,
                false);
    }

    /**
     * String value for the alarm
     *
     * @return the value
     */
    @Override
    public String getValue()
    {
        final StringBuilder value = new StringBuilder();

        SensorValueCalculator sensorValueCalc = this.unitsService.getSensorValueCalculator();

        // The order of these checks differs from setThreshold. A threshold matching two branches
        // could be labelled by one method and formatted by the other.
        if (this.threshold instanceof Minimum)
        {
            final Minimum min = (Minimum)this.threshold;
            value.append(this.convertValueWithUnits(min.getMinimumValue(), sensorValueCalc));
        }
        else if (this.threshold instanceof Maximum)
        {
            final Maximum max = (Maximum)this.threshold;
            value.append(this.convertValueWithUnits(max.getMaximumValue(), sensorValueCalc));
        }
        else if (this.threshold instanceof Range)
        {
            final Range range = (Range)this.threshold;
            value.append(
                    NLS.bind(Messages.alarm_value_range, new Object[] { this.convertValueWithUnits(range.getMinimumValue(),
                            sensorValueCalc),
                            this.convertValueWithUnits(range.getMaximumValue(), sensorValueCalc) }));
        }
        else if (this.threshold instanceof TemporalMaximum)
        {
            final TemporalMaximum tm = (TemporalMaximum)this.threshold;
            value.append(NLS.bind(Messages.alarm_value_time, new Object[] {
                    this.convertValueWithUnits(tm.getMaximumValue(), sensorValueCalc), tm.getTimeInterval() }));
        }
        else if (this.threshold instanceof TemporalMinimum)
        {
            final TemporalMinimum tm = (TemporalMinimum)this.threshold;
            value.append(NLS.bind(Messages.alarm_value_time, new Object[] {
                    this.convertValueWithUnits(tm.getMinimumValue(), sensorValueCalc), tm.getTimeInterval() }));
        }
        else if (this.threshold instanceof RateOfChange)
        {
            final RateOfChange roc = (RateOfChange)this.threshold;
            final double delta = roc.getDelta();

            // Only the magnitude is shown, because the direction is already carried by
            // thresholdType. The value is converted as a difference rather than as an absolute
            // reading.
            value.append(NLS.bind(Messages.alarm_value_time, new Object[] {
                    this.convertValueWithUnits(Math.abs(delta), sensorValueCalc, true), roc.getTimeInterval() }));
        }
        else if (this.threshold instanceof StateMatch)
        {
            final StateMatch sm = (StateMatch)this.threshold;
            final int state = sm.getAlertingState();

            // Match thresholds display the alerting state.
            value.append(this.getState(state, sensorValueCalc));
        }
        else if (this.threshold instanceof StateMismatch)
        {
            final StateMismatch sm = (StateMismatch)this.threshold;
            final int state = sm.getNormalState();

            // Mismatch thresholds display the expected normal state, not the alerting one.
            value.append(this.getState(state, sensorValueCalc));
        }
        else if (this.threshold instanceof TemporalStateMatch)
        {
            final TemporalStateMatch sm = (TemporalStateMatch)this.threshold;
            final int state = sm.getAlertingState();

            value.append(NLS.bind(Messages.alarm_value_time, new Object[] { this.getState(state, sensorValueCalc),
                    sm.getTimeInterval() }));
        }
        else if (this.threshold instanceof TemporalStateMismatch)
        {
            final TemporalStateMismatch sm = (TemporalStateMismatch)this.threshold;
            final int state = sm.getNormalState();

            value.append(NLS.bind(Messages.alarm_value_time, new Object[] { this.getState(state, sensorValueCalc),
                    sm.getTimeInterval() }));
        }
        else if (this.threshold instanceof CommunicationStatus)
        {
            final CommunicationStatus cm = (CommunicationStatus)this.threshold;
            final int state = cm.getNormalState();

            // Communication status also displays its normal state.
            value.append(this.getState(state, sensorValueCalc));
        }

        // This is empty when the threshold matches none of the known types.
        return value.toString();
    }

    /**
     * Get Compare ID of the sensor
     *
     * @return Compare ID to use
     */
    @Override
    public String getCompareId()
    {
        // The lookup uses the sensor id only, without the device.
        return this.sensorService.getCompVal(this.sensorId);
    }

    /**
     * Get the measurement string
     *
     * @return measurement string value
     */
    @Override
    public String getMeasurement()
    {
        final StringBuilder measure = new StringBuilder();

        Sensor sensor = this.getSensor();

        if (sensor != null)
        {
            if (sensor instanceof NumberSensor)
            {
                measure.append(sensor.getUnitsShortLabel(this.unitsService.getSensorValueCalculator(), null));
            }
            else if (sensor instanceof StateSensor)
            {

                final UserStateSensorFormatRequest ufr =
                        (UserStateSensorFormatRequest)this.unitsService.getUserSensorFormatRequest(sensor);
                final StateSensorCalculationContext cc =
                        (StateSensorCalculationContext)this.unitsService.getSensorCalculationContext(sensor);

                if (cc != null)
                {
                    // CS:OFF InnerAssignment
                    final List<StateSensorCalculationContext.StateEnumIndex> enums;
                    // A null or empty mapping list leaves the measurement empty.
                    if (null != (enums = cc.getDisplayStateEnumMappings(ufr)) && !enums.isEmpty())
                    {
                        // CS:ON

                        for (StateSensorCalculationContext.StateEnumIndex e : enums)
                        {
                            // With labels "Open" and "Closed" this builds "Open,Closed," before
                            // the trailing comma is removed. The loop always appends at least one
                            // comma, so the removal never hits an empty builder.
                            measure.append(e.getStateLabelString()).append(',');
                        }

                        // remove last ','
                        measure.deleteCharAt(measure.length() - 1);
                    }
                }

            }
        }
        // This is empty when the sensor is not found, is neither numeric nor state, or has no
        // calculation context.
        return measure.toString();
    }

    /**
     * Utility function for acquiring a string formatted value from the value with unit preference and sensor format.
     *
     * @param dval Value to format
     * @param svc  value calculation context.
     * @param isDelta whether the value is a delta rather than an absolute value
     * @return String formatted value.
     */
    private String convertValueWithUnits(final double dval, final SensorValueCalculator svc, final boolean isDelta)
    {
        // unit conversion mode: 2 for a delta, 1 for an absolute value
        final int convertUnits = isDelta ? 2 : 1;

        // get calculated value for threshold
        final CalculatedNumSensorValue csv = NumberSensorValue.getCalculatedValue(
                this.getSensorFormat(), dval, svc, null, false, true, this.ufrThreshFormat, 1,
                convertUnits);

        // The conversion mode is 1 for an absolute value and 2 for a delta.
        return csv.getDisplayValue();
    }

    /**
     * Utility function for acquiring a state sensor value.
     *
     * @param state Value of state Sensor (bit field)
     * @param svc   value calculation context.
     * @return display string of the state
     */
    private String getState(final int state, final SensorValueCalculator svc)
    {
        // get calculated value for threshold
        final CalculatedStateSensorValue csv = StateSensorValue.getCalculatedValue(
                this.getSensorFormat(), state, svc, null, false, true, this.ufrThreshFormat);

        // The state is passed as a bit field and formatted with the threshold format, which may be
        // null here.
        return csv.getDisplayValue();
    }

    /**
     * Utility function for acquiring a string formatted value from the value with unit preference and sensor format.
     *
     * @param dval Value to format
     * @param svc  value calculation context.
     * @return String formatted value.
     */
    private String convertValueWithUnits(final double dval, final SensorValueCalculator svc)
    {
        // Absolute thresholds such as minimum, maximum and range bounds use conversion mode 1.
        return convertValueWithUnits(dval, svc, false);
    }

    /**
     * This is set only from a SensorThreshold in setThreshold, and stays null until then.
     */
    private String sensorId;

    /**
     * This stays null for a SensorThreshold subtype that none of the branches in setThreshold
     * recognise.
     */
    private IThresholdType thresholdType;

    /**
     * Get the threshold type for the alarm
     *
     * @return thresholdType
     */
    @Override
    public IThresholdType getThresholdType()
    {
        return this.thresholdType;
    }

    /**
     * Get the device identifier for the device associated with this alarm
     *
     * @return the deviceId
     */
    @Override
    public String getDeviceId()
    {
        return this.deviceId;
    }

    /**
     * Get the sensor type for the sensor associated with this alarm
     *
     * @return the sensorType
     */
    @Override
    public SensorTypeFilter.IFilter getSensorType()
    {
        // The type is resolved from the sensor id only, without the device.
        return this.sensorService.getSensorTypeFilter(this.sensorId);
    }

    /**
     * Determine if this configurable alarm is enabled, as given by its threshold
     * 
     * @return true if this alarm is enabled, otherwise false
     */
    @Override
    public boolean isEnabled()
    {
        // Enablement is read from the threshold itself, not from this wrapper.
        return this.threshold.isEnabled();
    }

}
