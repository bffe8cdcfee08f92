/*
 * Plain holder for one device's id, label, type, enabled flag and rotation direction, with no
 * logic beyond its getters and setters.
 */
package com.veldetro.myq.device;

import com.veldetro.myq.device.type.DeviceCodes;

public class DeviceRecord {
	private String id;
	private boolean enabled;
	private String label;
	private String type;
	/**
	 * Rotation direction from DeviceCodes; it stays null until setState is called.
	 */
	private DeviceCodes.RotationDirection state;
	
	public String getId() {
		return id;
	}
	public void setState(DeviceCodes.RotationDirection state2) {
		this.state = state2;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public DeviceCodes.RotationDirection getState() {
		return state;
	}
	public boolean isEnabled() {
		return enabled;
	}

}
