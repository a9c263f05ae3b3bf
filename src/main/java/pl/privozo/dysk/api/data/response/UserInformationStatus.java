package pl.privozo.dysk.api.data.response;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Data structure representing response to getUserInformation command. Response
 * contains account information used by underlying user and its timestamps.
 * All values are read from the {@code account} node of the response.
 * 
 * @see ResponseData
 */
@Root(strict = false)
public class UserInformationStatus
		implements ResponseData {

	/** Account name */
	@Path("account")
	@Attribute(name = "name")
	private String name;
	/** Total maximum space in bytes */
	@Path("account")
	@Element(name = "total_space")
	private long totalSpace;
	/** Used space in bytes */
	@Path("account")
	@Element(name = "used_space")
	private long usedSpace;
	/** User account base space */
	@Path("account")
	@Element(name = "base_space")
	private long baseSpace;
	/** User account bonus space */
	@Path("account")
	@Element(name = "bonus_space")
	private long bonusSpace;
	/** User account achievements space */
	@Path("account")
	@Element(name = "achievements_space")
	private long achievementsSpace;
	/** Server timestamp */
	@Path("account")
	@Element(name = "date")
	private Long serverTimestamp;
	/** Last modification timestamp */
	@Path("account")
	@Element(name = "last_mod")
	private Long lastModTimestamp;
	/** Last server notification timestamp */
	@Path("account")
	@Element(name = "last_notification")
	private Long lastNotifTimestamp;
	/** Last public link timestamp */
	@Path("account")
	@Element(name = "last_public")
	private Long lastPublinksTimestamp;
	/** Last share timestamp */
	@Path("account")
	@Element(name = "last_share")
	private Long lastShareTimestamp;
	/** Account expiration timestamp */
	@Path("account")
	@Element(name = "expire_date")
	private Long expireTimestamp;
	/** Mobile account expiration timestamp */
	@Path("account")
	@Element(name = "mobile_expire_date")
	private Long mobileExpireTimestamp;

	/** Default constructor */
	public UserInformationStatus() {
	}

	/**
	 * Constructor with predefined values
	 * 
	 * @param user Account name
	 * @param usedSpace Used space in bytes
	 * @param totalSpace Total maximum space in bytes
	 * @param serverTimestamp Server timestamp
	 * @param lastModificationTimestamp Last modification timestamp
	 * @param lastNotificationTimestamp Last server notification timestamp
	 * @param lastPublicLinkTimestamp Last public link timestamp
	 * @param lastShareTimestamp Last share timestamp
	 * @param accountExpireTimestamp Account expiration timestamp
	 * @param mobileAccountExpireTimestamp Mobile account expiration timestamp
	 */
	public UserInformationStatus(String user, long usedSpace, long totalSpace,
			Long serverTimestamp, Long lastModificationTimestamp,
			Long lastNotificationTimestamp, Long lastPublicLinkTimestamp,
			Long lastShareTimestamp, Long accountExpireTimestamp,
			Long mobileAccountExpireTimestamp) {
		// baseSpace, bonusSpace and achievementsSpace are not parameters and stay 0 here.
		// usedSpace comes before totalSpace, the reverse of UserQuotaStatus, and swapping them
		// still compiles.
		this.name = user;
		this.usedSpace = usedSpace;
		this.totalSpace = totalSpace;
		this.serverTimestamp = serverTimestamp;
		this.lastModTimestamp = lastModificationTimestamp;
		this.lastNotifTimestamp = lastNotificationTimestamp; 
		this.lastPublinksTimestamp = lastPublicLinkTimestamp;
		this.lastShareTimestamp = lastShareTimestamp;
		this.expireTimestamp = accountExpireTimestamp;
		this.mobileExpireTimestamp = mobileAccountExpireTimestamp;
	}

	/**
	 * Set account name
	 * 
	 * @param name Account name
	 */
	public void setName(String name) {
		// The XML annotations sit on the fields, so parsing writes the fields directly. These
		// setters are used only by code that builds or changes the object itself.
		this.name = name;
	}

	/**
	 * Set maximum total space in bytes
	 * 
	 * @param totalSpace Maximum user space in bytes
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
	 * Set account base space in bytes
	 * 
	 * @param baseSpace Account base space in bytes
	 */
	public void setBaseSpace(long baseSpace) {
		this.baseSpace = baseSpace;
	}

	/**
	 * Set account bonus space in bytes
	 * 
	 * @param bonusSpace Account bonus space in bytes
	 */
	public void setBonusSpace(long bonusSpace) {
		this.bonusSpace = bonusSpace;
	}

	/**
	 * Set account achievements space in bytes
	 * 
	 * @param achievementsSpace Account achievements space in bytes
	 */
	public void setAchievementsSpace(long achievementsSpace) {
		this.achievementsSpace = achievementsSpace;
	}

	/**
	 * Set current server timestamp
	 * 
	 * @param serverTimestamp Current server timestamp
	 */
	public void setCurrentServerTimestamp(Long serverTimestamp) {
		this.serverTimestamp = serverTimestamp;
	}

	/**
	 * Set last modification timestamp
	 * 
	 * @param lastModTimestamp Last modification timestamp
	 */
	public void setLastModTimestamp(Long lastModTimestamp) {
		this.lastModTimestamp = lastModTimestamp;
	}

	/**
	 * Set last server notification timestamp
	 * 
	 * @param lastNotifTimestamp Last server notification timestamp
	 */
	public void setLastnotifTimestamp(Long lastNotifTimestamp) {
		this.lastNotifTimestamp = lastNotifTimestamp;
	}

	/**
	 * Set last public link timestamp
	 * 
	 * @param lastPublinksTimestamp Last public link timestamp
	 */
	public void setLastPublinksTimestamp(Long lastPublinksTimestamp) {
		this.lastPublinksTimestamp = lastPublinksTimestamp;
	}

	/**
	 * Set last share timestamp
	 * 
	 * @param lastShareTimestamp Last share timestamp
	 */
	public void setLastshareTimestamp(Long lastShareTimestamp) {
		this.lastShareTimestamp = lastShareTimestamp;
	}

	/**
	 * Set account expiration timestamp
	 * 
	 * @param expireTimestamp Account expiration timestamp
	 */
	public void setExpireTimestamp(Long expireTimestamp) {
		this.expireTimestamp = expireTimestamp;
	}

	/**
	 * Set mobile account expiration timestamp
	 * 
	 * @param mobileExpireTimestamp Mobile account expiration timestamp
	 */
	public void setMobileExpireTimestamp(Long mobileExpireTimestamp) {
		this.mobileExpireTimestamp = mobileExpireTimestamp;
	}

	/**
	 * Get account name
	 * 
	 * @return Account name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get maximum total space in bytes
	 * 
	 * @return Maximum total space in bytes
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
	 * Get account base space in bytes
	 * 
	 * @return Account base space in bytes
	 */
	public long getBaseSpace() {
		return baseSpace;
	}

	/**
	 * Get account bonus space in bytes
	 * 
	 * @return Account bonus space in bytes
	 */
	public long getBonusSpace() {
		return bonusSpace;
	}

	/**
	 * Get account achievements space in bytes
	 * 
	 * @return Account achievements space in bytes
	 */
	public long getAchievementsSpace() {
		return achievementsSpace;
	}

	/**
	 * Get current server timestamp
	 * 
	 * @return Current server timestamp
	 */
	public Long getCurrentServerTimestamp() {
		return serverTimestamp;
	}

	/**
	 * Get user last modification timestamp
	 * 
	 * @return User last modification timestamp
	 */
	public Long getLastModTimestamp() {
		return lastModTimestamp;
	}

	/**
	 * Get last server notification timestamp
	 * 
	 * @return Last server notification timestamp
	 */
	public Long getLastnotifTimestamp() {
		return lastNotifTimestamp;
	}

	/**
	 * Get last public link timestamp
	 * 
	 * @return Last public link timestamp
	 */
	public Long getLastPublinksTimestamp() {
		return lastPublinksTimestamp;
	}

	/**
	 * Get last share timestamp
	 * 
	 * @return Last share timestamp
	 */
	public Long getLastshareTimestamp() {
		return lastShareTimestamp;
	}

	/**
	 * Get account expiration timestamp
	 * 
	 * @return Account expiration timestamp
	 */
	public Long getExpireTimestamp() {
		return expireTimestamp;
	}

	/**
	 * Get mobile account expiration timestamp
	 * 
	 * @return Mobile account expiration timestamp
	 */
	public Long getMobileExpireTimestamp() {
		return mobileExpireTimestamp;
	}

	/**
	 * Get current server timestamp as a date object
	 * 
	 * @return Current server timestamp as a date object
	 */
	public Date getCurrentServerDate() {
		// Every timestamp here is in seconds and Date takes milliseconds, hence the factor of
		// 1000: 1225957247 becomes 1225957247000. A missing value stays null.
		return (serverTimestamp != null) ? new Date(serverTimestamp * 1000) : null;
	}

	/**
	 * Get user last modification date
	 * 
	 * @return User last modification date
	 */
	public Date getLastModDate() {
		return	(lastModTimestamp != null) ? new Date(lastModTimestamp * 1000) : null;
	}

	/**
	 * Get user last server notification date
	 * 
	 * @return User last server notification date
	 */
	public Date getLastNotificationDate() {
		// Same seconds-to-milliseconds conversion for the notification timestamp; null stays null.
		return	(lastNotifTimestamp != null) ? new Date(lastNotifTimestamp * 1000) : null;
	}

	/**
	 * Get last share date
	 * 
	 * @return Last share date
	 */
	public Date getLastShareDate() {
		return (lastShareTimestamp != null) ? new Date(lastShareTimestamp * 1000) : null;
	}

	/**
	 * Get last public link date
	 * 
	 * @return Last public link date
	 */
	public Date getLastPublinkDate() {
		return (lastPublinksTimestamp != null) ? new Date(lastPublinksTimestamp * 1000) : null;
	}

	/**
	 * Get account expiration date
	 * 
	 * @return Account expiration date
	 */
	public Date getExpireDate() {
		// Expiry timestamps use the same seconds unit. An absent expiry gives null, not a past
		// date.
		return (expireTimestamp != null) ? new Date(expireTimestamp * 1000) : null;
	}

	/**
	 * Get mobile account expiration date
	 * 
	 * @return Mobile account expiration date
	 */
	public Date getMobileExpireDate() {
		// The mobile expiry is held separately from the account expiry, and either may be null on
		// its own.
		return (mobileExpireTimestamp != null) ? new Date(mobileExpireTimestamp * 1000) : null;
	}

	/**
	 * Use equals() and fields to determine object similarity
	 * 
	 * @return True, if objects contains same interesting fields.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;

		// Exact class match, not instanceof, so a subclass instance never compares equal to this
		// class.
		if (obj != null && this.getClass() == obj.getClass()) {
			final UserInformationStatus instance = (UserInformationStatus) obj;
			// name is compared null-safely and the five space values with == as primitives. Each
			// Long timestamp is compared with == first to cover two nulls, then by value.
			isEqual = 
					(
					((this.name == null) ? (instance.name == null) : this.name.equals(instance.name))
				&&
					(this.usedSpace == instance.usedSpace)
				&&
					(this.totalSpace == instance.totalSpace)
				&&
					(this.baseSpace == instance.baseSpace)
				&&
					(this.bonusSpace == instance.bonusSpace)
				&&
					(this.achievementsSpace == instance.achievementsSpace)
				&&
					(
					(this.serverTimestamp == instance.serverTimestamp)
						|| (this.serverTimestamp != null && this.serverTimestamp.equals(instance.serverTimestamp)))
					&&
					(
					(this.lastModTimestamp == instance.lastModTimestamp)
						|| (this.lastModTimestamp != null && this.lastModTimestamp.equals(instance.lastModTimestamp)))
					&&
					(
					(this.lastNotifTimestamp == instance.lastNotifTimestamp)
						|| (this.lastNotifTimestamp != null && this.lastNotifTimestamp.equals(instance.lastNotifTimestamp)))
					&&
					(
					(this.lastPublinksTimestamp == instance.lastPublinksTimestamp)
						|| (this.lastPublinksTimestamp != null && this.lastPublinksTimestamp.equals(instance.lastPublinksTimestamp)))
					&&
					(
					(this.lastShareTimestamp == instance.lastShareTimestamp)
						|| (this.lastShareTimestamp != null && this.lastShareTimestamp.equals(instance.lastShareTimestamp)))
					&&
					(
					(this.expireTimestamp == instance.expireTimestamp)
						|| (this.expireTimestamp != null && this.expireTimestamp.equals(instance.expireTimestamp)))
					&&
					(
					(this.mobileExpireTimestamp == instance.mobileExpireTimestamp)
						|| (this.mobileExpireTimestamp != null && this.mobileExpireTimestamp.equals(instance.mobileExpireTimestamp)))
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
		// Covers exactly the fields that equals compares, so equal objects always hash alike. A
		// new field must go into both methods.
		int hash = 7;
		hash = 41*hash + (this.name != null ? this.name.hashCode() : 0);
		// Folds the long into an int by XORing its upper and lower halves, as Long.hashCode does:
		// 4294967297 (2^32 + 1) folds to 0.
		hash = 41*hash + (int) (this.usedSpace ^ (this.usedSpace >>> 32));
		hash = 41*hash + (int) (this.totalSpace ^ (this.totalSpace >>> 32));
		hash = 41*hash + (int) (this.baseSpace ^ (this.baseSpace >>> 32));
		hash = 41*hash + (int) (this.bonusSpace ^ (this.bonusSpace >>> 32));
		hash = 41*hash + (int) (this.achievementsSpace ^ (this.achievementsSpace >>> 32));
		// A null timestamp contributes 0, the same as a timestamp of 0.
		hash = 41*hash + ((this.serverTimestamp != null) ? this.serverTimestamp.hashCode() : 0);
		hash = 41*hash + ((this.lastModTimestamp != null) ? this.lastModTimestamp.hashCode() : 0);
		hash = 41*hash + ((this.lastNotifTimestamp != null) ? this.lastNotifTimestamp.hashCode() : 0);
		hash = 41*hash + ((this.lastPublinksTimestamp != null) ? this.lastPublinksTimestamp.hashCode() : 0);
		hash = 41*hash + ((this.lastShareTimestamp != null) ? this.lastShareTimestamp.hashCode() : 0);
		hash = 41*hash + ((this.expireTimestamp != null) ? this.expireTimestamp.hashCode() : 0);
		// Multiplying by 41 at each step makes field order matter, so two objects with swapped
		// values usually hash differently.
		hash = 41*hash + ((this.mobileExpireTimestamp != null) ? this.mobileExpireTimestamp.hashCode() : 0);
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

		// Labels match the XML element names. Timestamps print as converted Dates, so absent ones
		// show "null".
		text.append(" name=\"").append(name).append("\"").append(newLine);
		// Space values print as raw byte counts.
		text.append(" total_space=\"").append(totalSpace).append("\"").append(newLine);
		text.append(" used_space=\"").append(usedSpace).append("\"").append(newLine);
		text.append(" base_space=\"").append(baseSpace).append("\"").append(newLine);
		text.append(" bonus_space=\"").append(bonusSpace).append("\"").append(newLine);
		text.append(" achievements_space=\"").append(achievementsSpace).append("\"").append(newLine);
		text.append(" date=\"").append(getCurrentServerDate()).append("\"").append(newLine);
		text.append(" last_mod=\"").append(getLastModDate()).append("\"").append(newLine);
		text.append(" last_notification=\"").append(getLastNotificationDate()).append("\"").append(newLine);
		text.append(" last_public=\"").append(getLastPublinkDate()).append("\"").append(newLine);
		text.append(" last_share=\"").append(getLastShareDate()).append("\"").append(newLine);
		text.append(" expire_date=\"").append(getExpireDate()).append("\"").append(newLine);
		text.append(" mobile_expire_date=\"").append(getMobileExpireDate()).append("\"").append(newLine);
		text.append("}");

		return text.toString();
	}

}
