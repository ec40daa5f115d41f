package cat.bcn.bicingjoc.model;

/**
 * A tag of the shop items, used as a filter
 */
public class ShopTag {
	private final String id, title;

	public ShopTag(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
