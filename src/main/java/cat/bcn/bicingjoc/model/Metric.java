/*
 * Plain mutable holder for one labelled integer value with a description, filled through setters;
 * Trip keeps a list of these as its entries.
 */
package cat.bcn.bicingjoc.model;

public class Metric {
	private String description, label;
	private int value;

	public String getDescription() {
		return description;
	}

	public String getLabel() {
		return label;
	}

	public int getValue() {
		return value;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
