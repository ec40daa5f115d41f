/*
 * Holds an immutable ranking: its name, category and date, the player's own position and amount,
 * and the list of positions, and travels between Android components as a Parcelable. Nested
 * Position objects are parcelled as a list behind a presence byte, so a null list stays null. The
 * Parcel constructor mirrors writeToParcel field by field.
 */
package cat.bcn.bicingjoc.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A ranking with its positions
 */
public class Ranking implements Parcelable {
	private final String name, category;
	private final List<Position> positions;
	private final Date date;
	private final int playerPosition;
	private final float playerAmount;

	public Ranking(String name, String category,
	               Date date, int playerPosition, float playerAmount, List<Position> positions) {
		this.name = name;
		this.category = category;
		this.date = date;
		this.playerPosition = playerPosition;
		this.playerAmount = playerAmount;
		this.positions = positions;
	}

	public String getName() {
		return name;
	}

	public Date getDate() {
		return date;
	}

	public String getCategory() {
		return category;
	}

	public List<Position> getPositions() {
		return positions;
	}

	public float getPlayerAmount() {
		return playerAmount;
	}

	public int getPlayerPosition() {
		return playerPosition;
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(category);
		// A null date is written as -1 and turned back into null on reading.
		dest.writeLong(date != null ? date.getTime() : -1);
		dest.writeInt(playerPosition);
		dest.writeFloat(playerAmount);
		// A 0x00 byte alone means there is no list. A 0x01 byte is followed by the list, which the
		// reader fills into a new ArrayList using the Position class loader.
		if (positions == null) {
			dest.writeByte((byte) 0x00);
		} else {
			dest.writeByte((byte) 0x01);
			dest.writeList(positions);
		}
	}

	// Parcelling part

	protected Ranking(Parcel in) {
		name = in.readString();
		category = in.readString();
		long ts = in.readLong();
		date = ts != -1 ? new Date(ts) : null;
		playerPosition = in.readInt();
		playerAmount = in.readFloat();
		if (in.readByte() == 0x01) {
			positions = new ArrayList<>();
			in.readList(positions, Position.class.getClassLoader());
		} else {
			positions = null;
		}
	}

	/**
	 * Rebuilds a Ranking through the protected Parcel constructor.
	 */
	public static final Creator<Ranking> CREATOR = new Creator<Ranking>() {
		@Override
		public Ranking createFromParcel(Parcel in) {
			return new Ranking(in);
		}

		@Override
		public Ranking[] newArray(int size) {
			return new Ranking[size];
		}
	};

	/**
	 * One entry in a ranking, made of a name, a rank and points, and parcelled in that order; only
	 * name and points have getters.
	 */
	public static class Position implements Parcelable {
		private final String name;
		private final int rank;
		private final float points;

		public Position(String name, int rank, float points) {
			this.name = name;
			this.rank = rank;
			this.points = points;
		}

		public String getName() {
			return name;
		}

		public float getPoints() {
			return points;
		}

		@Override public int describeContents() {
			return 0;
		}

		/**
		 * The Position Parcel constructor reads name, rank and points back in this same order.
		 * Changing one side without the other makes the int rank and the float points read each
		 * other's bytes.
		 */
		@Override public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			dest.writeInt(rank);
			dest.writeFloat(points);
		}

		// Parcelling part

		Position(Parcel in) {
			name = in.readString();
			rank = in.readInt();
			points = in.readFloat();
		}

		public static final Creator<Position> CREATOR = new Creator<Position>() {
			@Override
			public Position createFromParcel(Parcel in) {
				return new Position(in);
			}

			@Override
			public Position[] newArray(int size) {
				return new Position[size];
			}
		};
	}
}
