package pl.privozo.dysk.api.data.response;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Data structure representing response to getServerStatus command.
 * Response contains server status, current server time, client current
 * and minimum supported version number.<br>
 * Example response XML snippet:<br>
 * {@code
 * <result status="Online">
 *   <serverTime>1225957247</serverTime>
 *   <minimumClient>0.0.0.0</minimumClient>
 *   <currentClient>0.0.0.0</currentClient>
 * </result>}
 * 
 * @see ResponseData
 */
@Root(strict = false)
public class ServerStatus
		implements ResponseData {

	/** Server status. The only value to check when running client is
	 * online flag, which is set when status variable is equal to 'Online'
	 */
	private String status;
	/** Server timestamp */
	private Long timestamp;
	/** Minimum version number */
	private String minimum;
	/** Current version number */
	private String current;

	/** Default constructor */
	public ServerStatus() {
	}

	/**
	 * Construct bean with predefined values
	 * 
	 * @param status Server status
	 * @param serverTimestamp Server timestamp
	 * @param minimumVersion Minimum supported client version
	 * @param currentVersion Current available client version
	 */
	public ServerStatus(String status, Long serverTimestamp, String minimumVersion, String currentVersion) {
		// Values are stored as given, without validation; any of them may be null.
		this.status = status;
		this.timestamp = serverTimestamp;
		this.minimum = minimumVersion;
		this.current = currentVersion;
	}

	/**
	 * Set incoming server timestamp
	 * 
	 * @param timestamp Server timestamp
	 */
	@Element(name = "serverTime")
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Set minimum version number
	 * 
	 * @param minimum Minimum version number
	 */
	@Element(name = "minimumClient")
	public void setMinimumVersion(String minimum) {
		this.minimum = minimum;
	}

	/**
	 * Set current version number
	 * 
	 * @param current Current version number
	 */
	@Element(name = "currentClient")
	public void setCurrentVersion(String current) {
		this.current = current;
	}

	/**
	 * Set server status
	 * 
	 * @param status Server status
	 */
	@Attribute(name = "status")
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Get server timestamp
	 * 
	 * @return Server timestamp
	 */
	@Element(name = "serverTime")
	public Long getTimestamp() {
		return timestamp;
	}

	/**
	 * Get minimum supported version
	 * 
	 * @return Minimum supported version
	 */
	@Element(name = "minimumClient")
	public String getMinimumVersion() {
		return minimum;
	}

	/**
	 * Get current available client version
	 * 
	 * @return Current available client version
	 */
	@Element(name = "currentClient")
	public String getCurrentVersion() {
		return current;
	}

	/**
	 * Get server status
	 * 
	 * @return Server status
	 */
	@Attribute(name = "status")
	public String getStatus() {
		return status;
	}

	/**
	 * Get server timestamp as date object
	 * 
	 * @return Current server timestamp as date object
	 */
	public Date getServerDate() {
		// serverTime arrives in seconds while Date takes milliseconds, hence the factor of 1000:
		// 1225957247 becomes 1225957247000. The product is computed in long after unboxing. A
		// missing timestamp gives null instead of throwing.
		return (timestamp != null) ? new Date(timestamp * 1000) : null;
	}

	/**
	 * Is server online? Checks whether the server status equals 'Online'
	 * (case insensitive).
	 * 
	 * @return True if server state seems to be good for running the client,
	 * false otherwise.
	 */
	public boolean isOnline() {
		// Requires status to be set: on an instance whose status is still null this call throws
		// NullPointerException. Case is ignored, so "ONLINE" and "online" both count as online;
		// any other value means not online.
		return status.equalsIgnoreCase("Online");
	}

	/**
	 * Dump object state to multiline string value
	 * 
	 * @return String value with object state
	 */
	@Override
	public String toString() {
		final StringBuilder text = new StringBuilder();
		// Uses the platform line separator, so the dump's line endings differ between systems.
		final String newLine = System.getProperty("line.separator");

		text.append(this.getClass().getName()).append(" {").append(newLine);
		text.append(" status=\"").append(this.status).append("\"").append(newLine);
		// Prints the converted Date, not the raw seconds, so an unset timestamp shows as "null".
		text.append(" serverTime=\"").append(getServerDate()).append("\"").append(newLine);
		text.append(" minimumClient=\"").append(this.minimum).append("\"").append(newLine);
		text.append(" currentClient=\"").append(this.current).append("\"").append(newLine);
		text.append("}");

		return text.toString();
	}

}
