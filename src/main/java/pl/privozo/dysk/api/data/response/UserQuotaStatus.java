package pl.privozo.dysk.api.data.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Data structure representing response to getUserQuota command. Response
 * contains account space related information
 * 
 * @see ResponseData
 */
@Root(strict = false)
public class UserQuotaStatus
		implements ResponseData {

	/** Account total maximum space in bytes */
	@Attribute(name = "total_space")
	private long totalSpace;
	/** Account used space in bytes */
	@Attribute(name = "used_space")
	private long usedSpace;
	/** Account base space in bytes */
	@Attribute(name = "base_space")
	private long baseSpace;
	/** Account bonus space in bytes */
	@Attribute(name = "bonus_space")
	private long bonusSpace;
	/** Account achievement space in bytes */
	@Attribute(name = "achievements_space")
	private long achievementsSpace;

	/** Default constructor */
	public UserQuotaStatus() {
		// Every value starts at -1 rather than 0, so an instance built here and never filled
		// reports -1 instead of an empty quota. Parsing fills these fields directly from the XML
		// attributes, not through the setters.
		this.totalSpace = -1;
		this.usedSpace = -1;
		this.baseSpace = -1;
		this.bonusSpace = -1;
		this.achievementsSpace = -1;
	}

	/**
	 * Constructor with predefined parameters
	 * 
	 * @param total Total maximum space in bytes
	 * @param used Used space in bytes
	 * @param base Base space in bytes
	 * @param bonus Bonus space in bytes
	 * @param achievements Achievements space in bytes
	 */
	public UserQuotaStatus(long total, long used, long base, long bonus, long achievements) {
		// The order is total, used, base, bonus, achievements; UserInformationStatus takes used
		// before total.
		this.totalSpace = total;
		this.usedSpace = used;
		this.baseSpace = base;
		this.bonusSpace = bonus;
		this.achievementsSpace = achievements;
	}

	/**
	 * Set total maximum space in bytes
	 * 
	 * @param totalSpace Total maximum space in bytes
	 */
	public void setTotalSpace(long totalSpace) {
		this.totalSpace = totalSpace;
	}

	/**
	 * Set used space in bytes
	 * 
	 * @param usedSpace Used space in bytes
	 */
	public void setUsedSpace(long usedSpace) {
		this.usedSpace = usedSpace;
	}

	/**
	 * Set base space in bytes
	 * 
	 * @param baseSpace Base space in bytes
	 */
	public void setBaseSpace(long baseSpace) {
		this.baseSpace = baseSpace;
	}

	/**
	 * Set bonus space in bytes
	 * 
	 * @param bonusSpace Bonus space in bytes
	 */
	public void setBonusSpace(long bonusSpace) {
		this.bonusSpace = bonusSpace;
	}
	
	/**
	 * Set achievements space in bytes
	 * 
	 * @param achievementSpace Achievements space in bytes
	 */
	public void setAchievementsSpace(long achievementSpace) {
		this.achievementsSpace = achievementSpace;
	}

	/**
	 * Get total maximum space in bytes
	 * 
	 * @return Total maximum space in bytes
	 */
	public long getTotalSpace() {
		return totalSpace; 
	}

	/**
	 * Get used space in bytes
	 * 
	 * @return Used space in bytes
	 */
	public long getUsedSpace() {
		return usedSpace;
	}

	/**
	 * Get base space in bytes
	 * 
	 * @return Base space in bytes
	 */
	public long getBaseSpace() {
		return baseSpace;
	}

	/**
	 * Get bonus space in bytes
	 * 
	 * @return Bonus space in bytes
	 */
	public long getBonusSpace() {
		return bonusSpace;
	}
	
	/**
	 * Get achievements space in bytes
	 * 
	 * @return Achievements space in bytes
	 */
	public long getAchievementsSpace() {
		return achievementsSpace;
	}

	/**
	 * Use equals() and fields to determine object similarity
	 * 
	 * @return True, if objects contains same interesting fields.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;

		if (obj != null && this.getClass() == obj.getClass()) {
			final UserQuotaStatus instance = (UserQuotaStatus) obj;
			// All five values are primitives, so == compares them by value. An unfilled instance
			// equals any other whose five values are all -1.
			isEqual = 
					(
					(this.totalSpace == instance.totalSpace)
				&&
					(this.usedSpace == instance.usedSpace)
				&&
					(this.baseSpace == instance.baseSpace)
				&&
					(this.bonusSpace == instance.bonusSpace)
				&&
					(this.achievementsSpace == instance.achievementsSpace)
				);
			
		}
		return isEqual;
	}

	/**
	 * Use hashCode() with equals() and fields to provide hash
	 * 
	 * @return Hashcode of instance fields
	 */
	@Override
	public int hashCode() {
		int hash = 5;
		// Folds each long into an int by XORing its halves. -1 folds to 0, so a fresh instance
		// with all values -1 hashes to 5 * 41^5 = 579281005.
		hash = 41*hash + (int) (this.totalSpace ^ (this.totalSpace >>> 32));
		hash = 41*hash + (int) (this.usedSpace ^ (this.usedSpace >>> 32));
		hash = 41*hash + (int) (this.baseSpace ^ (this.baseSpace >>> 32));
		hash = 41*hash + (int) (this.bonusSpace ^ (this.bonusSpace >>> 32));
		hash = 41*hash + (int) (this.achievementsSpace ^ (this.achievementsSpace >>> 32));
		return hash;
	}

	/**
	 * Dump object state to multiline string value
	 * 
	 * @return String value with object state
	 */
	@Override
	public String toString() {
		final StringBuilder text = new StringBuilder();
		// Uses the platform line separator, so line endings differ between systems.
		final String newLine = System.getProperty("line.separator");

		text.append(this.getClass().getName()).append(" {").append(newLine);

		// Values print as raw byte counts, and -1 shows where nothing was set.
		text.append(" total_space=\"").append(totalSpace).append("\"").append(newLine);
		text.append(" used_space=\"").append(usedSpace).append("\"").append(newLine);
		text.append(" base_space=\"").append(baseSpace).append("\"").append(newLine);
		text.append(" bonus_space=\"").append(bonusSpace).append("\"").append(newLine);
		text.append(" achievements_space=\"").append(achievementsSpace).append("\"").append(newLine);
		text.append("}");

		return text.toString();
	}

}
