package cat.bcn.bicingjoc.model;

public class Metric {
	private String unit, label;
	private int value;

	public String getUnit() {
		return unit;
	}

	public String getLabel() {
		return label;
	}

	public int getValue() {
		return value;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
