/*
 * Immutable pair of a history line's text and its point amount, both set once in the constructor.
 */
package cat.bcn.bicingjoc.model;

/**
 * An entry of the points history
 */
public class PointsEntry {
	private final String description;
	private final int amount;

	public PointsEntry(String description, int amount) {
		this.description = description;
		this.amount = amount;
	}

	public String getDescription() {
		return description;
	}

	public int getAmount() {
		return amount;
	}
}
