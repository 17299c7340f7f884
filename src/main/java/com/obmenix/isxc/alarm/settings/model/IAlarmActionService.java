package com.obmenix.isxc.alarm.settings.model;

import com.obmenix.isxc.services.IStartupService;
import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.NbAlertActionClass;

import java.util.Collection;
import java.util.List;

/**
 * This interface defines the operations that must be provided in order to manipulate alarm actions.
 *
 *
 */
public interface IAlarmActionService extends IStartupService {

	/**
	 * This constant defines the id of the email action type.
	 */
	public static final String EMAIL_ALERT_ACTION_ID = "nbAlertActCls_nbSendEmail";
	
	/**
	 * This constant defines the id of the sms action type.
	 */
	public static final String SMS_ALERT_ACTION_ID = "nbAlertActCls_nbSendSMSEmail";
	
	/**
	 * This constant defines the id of the ftp action type.
	 */
	public static final String FTP_ALERT_ACTION_ID = "nbAlertActCls_nbSendFTPAlert";
	
	/**
	 * This constant defines the id of the http action type.
	 */
	public static final String HTTP_ALERT_ACTION_ID = "nbAlertActCls_nbSendHTTP";
	
	/**
	 * This constant defines the id of the set switch action type.
	 */
	public static final String SET_SWITCH_ALERT_ACTION_ID = "nbAlertActCls_nbSetSwitchOut";
	
	/**
	 * This constant defines the id of the snmp v1 action type.
	 */
	public static final String SNMP_V1_ALERT_ACTION_ID = "nbAlertActCls_nbSendSNMPV1Trap";
	
	/**
	 * This constant defines the id of the snmp v3 action type.
	 */
	public static final String SNMP_V3_ALERT_ACTION_ID = "nbAlertActCls_nbSendSNMPV3Inform";
	
	/**
	 * This constant defines the id of the active button action type.
	 */
	public static final String ACTIVATE_OUTPUT_BUTTON_ID = "nbAlertActCls_nbActButtonOut";
	
	/**
	 * This constant defines the id of the wireless sms action type.
	 */
	public static final String WIRELESS_SMS_ACTION_ID = "nbAlertActCls_nbSendWirelessSMS";
	
	/**
	 * This constant defines the id of the jpeg image
	 */
	public static final String JPEG_IMAGE = "nbClipExportFormat_JPEG";
	
	/**
	 * This constant defines the id of the AVI image
	 */
	public static final String AVI_IMAGE = "nbClipExportFormat_AVI";
	
	/**
	 * This constant defines the display text for jpeg
	 */
	public static final String JPEG_DISPLAY = Messages.jpg_display;
	
	/**
	 * This constant defines the display text for mjpeg
	 */
	public static final String MJPEG_DISPLAY = Messages.mjpg_display;
	
	
	/**
	 * Returns all alarm actions currently registered in the system.
	 * 
	 * @return all alarm actions currently registered in the system.
	 */
	public Collection<NbAlertAction> getAlarmActions();
	
	/**
	 * Gets alarm actions from the server. This call will always be made through the netbotz server, meaning that 
	 * if an alarm action is added to the server using a separate client of the netbotz server the isxc will not know
	 * unless this method is called.
	 * 
	 * @return all alarm actions from the server
	 */
	public Collection<NbAlertAction> getAlarmActionsFromServer();
	
	/**
	 * Returns The NbAlertActionClass that corresponds to the actionClassId. This method is useful in determining
	 * the display value of the class.
	 * 
	 * @param actionClassId - the id of the alarm class to return
	 * @return the class corresponding to actionClassId
	 * 
	 */
	public NbAlertActionClass getAlertActionClass(String actionClassId);
	
	/**
	 * Creates an NbAlertAction with the server.
	 * 
	 * @param action - the action to create.
	 */
	public void createAlarmAction(NbAlertAction action);
	
	/**
	 * Updates the alarm action.
	 * 
	 * @param action - the action to update
	 */
	public void updateAlarmAction(NbAlertAction action);
	
	/**
	 * Removes the alarm action from the netbotz appliance.
	 * 
	 * @param alerAction - the action to remove
	 */
	public void removeAlarmAction(NbAlertAction alerAction);
	
	/**
	 * Tests an alarm action.
	 * 
	 * @param action - the alarm action to test
	 */
	public void testAlarmAction(NbAlertAction action);

	/**
	 * Adds an alarm action listener.
	 * 
	 * @param listener - the listener to add.
	 */
	public void addAlarmActionListener(IAlarmActionListener listener);
	
	/**
	 * Removes an alarm action listener.
	 * 
	 * @param listener - the listener to remove.
	 */
	public void removeAlarmActionListener(IAlarmActionListener listener);
	
	/**
	 * Returns a list of supported image formats
	 * 
	 * @param actionClass the action class used to determine if there is a formats list
	 * @return the list of supported formats
	 */
	public List<String> getSupportedImageFormats(NbAlertActionClass actionClass);
	
	/**
	 * Converts a nb name to its corresponding display name
	 * 
	 * @param nbName the nb name to get a display name for.
	 * @return the display name for the nb name
	 */
	public String convertNbNameToDisplayName(String nbName);
	

	/**
	 * Converts a display name to a nb name
	 * 
	 * @param displayName the display name for the nb name.
	 * @return the nb name 
	 */
	public String convertDisplayNameToNbName(String displayName);
	
}
