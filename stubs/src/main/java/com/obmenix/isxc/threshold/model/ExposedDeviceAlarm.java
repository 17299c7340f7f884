/* Stand-in for com.obmenix.isxc.threshold.model.ExposedDeviceAlarm of the client's threshold library: the user's
 * settings (severity, enabled, texts) of an alarm that a device raises by itself. */
package com.obmenix.isxc.threshold.model;

import com.obmenix.isxc.threshold.Category;

/**
 * Settings of a device alarm, known by namespace and code, described by an alarm definition set.
 */
public class ExposedDeviceAlarm extends Threshold {

	private static final long serialVersionUID = 1L;

	private String namespace;

	private String code;

	private String definitionSetIdentifier;

	private Category category;

	private String customRecommendedAction;

	/**
	 * @param deviceIdentifier the id of the device
	 * @param namespace namespace of the alarm code
	 * @param code the alarm code
	 * @param definitionSetIdentifier the id of the alarm definition set
	 * @param category the category
	 */
	public ExposedDeviceAlarm(final String deviceIdentifier, final String namespace, final String code,
			final String definitionSetIdentifier, final Category category) {
		super(deviceIdentifier);
		this.namespace = namespace;
		this.code = code;
		this.definitionSetIdentifier = definitionSetIdentifier;
		this.category = category;
	}

	/** @return namespace of the alarm code */
	public String getNamespace() {
		return namespace;
	}

	/** @param namespace namespace of the alarm code */
	public void setNamespace(final String namespace) {
		this.namespace = namespace;
	}

	/** @return the alarm code */
	public String getCode() {
		return code;
	}

	/** @param code the alarm code */
	public void setCode(final String code) {
		this.code = code;
	}

	/** @return the id of the alarm definition set */
	public String getDefinitionSetIdentifier() {
		return definitionSetIdentifier;
	}

	/** @param definitionSetIdentifier the id of the alarm definition set */
	public void setDefinitionSetIdentifier(final String definitionSetIdentifier) {
		this.definitionSetIdentifier = definitionSetIdentifier;
	}

	/** @return the category */
	public Category getCategory() {
		return category;
	}

	/** @param category the category */
	public void setCategory(final Category category) {
		this.category = category;
	}

	/** @return the user's recommended action, or null for the definition's */
	public String getCustomRecommendedAction() {
		return customRecommendedAction;
	}

	/** @param customRecommendedAction the user's recommended action, or null for the definition's */
	public void setCustomRecommendedAction(final String customRecommendedAction) {
		this.customRecommendedAction = customRecommendedAction;
	}
}
