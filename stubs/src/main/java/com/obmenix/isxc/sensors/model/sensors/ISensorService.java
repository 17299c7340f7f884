/* Stand-in for com.obmenix.isxc.sensors.model.sensors.ISensorService of the client's sensors plug-in. */
package com.obmenix.isxc.sensors.model.sensors;

import com.obmenix.isxc.device.model.device.IUnitsService;
import com.obmenix.varlib.model.sensors.Sensor;

import java.util.Collection;
import java.util.Map;

/** The sensors of the server. */
public interface ISensorService {

	/** @return the sensor, or null */
	Sensor getSensor(String sensorId, String deviceId);

	/** @return the sensor's step, such as 0.1 */
	Double getSensorIncrement(String sensorId);

	/** @return the sensor's compare id, such as temp or state */
	String getCompVal(String sensorId);

	/** @return the sensor's type */
	SensorTypeFilter.IFilter getSensorTypeFilter(String sensorId);

	/** @return the sensor's unit in the user's units */
	String getUnits(String sensorId, IUnitsService unitsService);

	/** @return whether the device has a sensor of that class */
	boolean isSensorTypeSupported(String deviceId, String classpath);

	/** @return each device that has sensors to their ids */
	Map<String, Collection<String>> getDeviceIdToSensorIdMap();
}
