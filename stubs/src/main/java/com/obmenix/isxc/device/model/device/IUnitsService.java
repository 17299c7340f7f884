/* Stand-in for com.obmenix.isxc.device.model.device.IUnitsService of the client's device plug-in. */
package com.obmenix.isxc.device.model.device;

import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorValueCalculator;
import com.obmenix.varlib.model.sensors.UserSensorFormatRequest;

/** The current user's unit preferences. */
public interface IUnitsService {

	/** @return the calculator of the user's units */
	SensorValueCalculator getSensorValueCalculator();

	/** @param sensor a sensor @return the user's format request for its values */
	UserSensorFormatRequest getUserSensorFormatRequest(Sensor sensor);

	/** @param sensor a sensor @return its calculation context: a StateSensorCalculationContext for a state sensor, else null */
	Object getSensorCalculationContext(Sensor sensor);
}
