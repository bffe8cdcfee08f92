/*
 * Holds one button color choice: a name, an icon resource id, a string resource id and a code.
 * Equality, hashing and the text form use all four fields.
 */
package com.veldetro.myq.features.places.devices;

/**
 * The options for the selection of button color.
 */
public final class ButtonColor {

	private final String name;
	private final int colorIconId;
	private final int stringResId;
	/**
	 * The code is not final, but the class has no setter for it, so it keeps the value given to
	 * the constructor.
	 */
	private String code;

	public ButtonColor(String name, int colorIconId, int stringResId, String code) {
		this.name = name;
		this.colorIconId = colorIconId;
		this.stringResId = stringResId;
		this.code = code;
	}

	public final int getColorIconId() {
		return colorIconId;
	}

	public final int getStringResId() {
		return stringResId;
	}

	public final String getCode() {
		return code;
	}

	public boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (!(other instanceof ButtonColor)) {
			return false;
		} else {
			ButtonColor that = (ButtonColor)other;
			// Two null names count as equal. A null name on one side only makes the colors differ.
			if (!(this.name == null ? that.name == null : this.name.equals(that.name))) {
				return false;
			} else if (this.colorIconId != that.colorIconId) {
				return false;
			} else if (this.stringResId != that.stringResId) {
				return false;
			} else {
				return this.code == null ? that.code == null : this.code.equals(that.code);
			}
		}
	}

	public int hashCode() {
		String value = this.name;
		int result = value != null ? value.hashCode() : 0;
		// Worked example with a null name and a null code, icon id 1 and string id 2:
		// ((0*31+1)*31+2)*31 = 1023, plus 0 for the code, gives 1023.
		result = ((result * 31 + this.colorIconId) * 31 + this.stringResId) * 31;
		value = this.code;
		return result + (value != null ? value.hashCode() : 0);
	}

	public String toString() {
		return "ButtonColor(name=" + this.name + ", colorIconId=" + this.colorIconId + ", stringResId=" + this.stringResId + ", code=" + this.code + ")";
	}

}
