package pl.privozo.dysk.api.data.response;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.data.common.ShareIncomingInfo;
import pl.privozo.dysk.api.data.common.ShareOutgoingInfo;

/**
 * Data structure representing response to getShareList command. It contains most
 * valuable information, determined by underlying class, and also list of
 * incoming and outgoing share descriptions
 * 
 * @see ShareIncomingInfo
 * @see ShareOutgoingInfo
 */
@Root(strict = false)
public class ShareListStatus
		extends ShareListTimestampStatus {

	/** List of all incoming shares */
	private ArrayList<ShareIncomingInfo> incoming;
	/** List of all outgoing shares */
	private ArrayList<ShareOutgoingInfo> outgoing;

	/** Default constructor */
	public ShareListStatus() {
		// Both lists start empty so the filters and updateStatus work on a fresh instance.
		incoming = new ArrayList<ShareIncomingInfo>();
		outgoing = new ArrayList<ShareOutgoingInfo>();
	}

	/**
	 * Construct class with predefined values
	 * 
	 * @param lastShareTimestamp Last update timestamp
	 * @param outgoingShares Outgoing shares list
	 * @param incomingShares Ingoing shares list
	 */
	public ShareListStatus(Long lastShareTimestamp,
			ArrayList<ShareOutgoingInfo> outgoingShares,
			ArrayList<ShareIncomingInfo> incomingShares) {
		super(lastShareTimestamp);	
		// Null arguments become empty lists. Non-null lists are kept by reference, so the caller
		// and this object see each other's later changes.
		this.incoming = (incomingShares == null) ? new ArrayList<ShareIncomingInfo>() : incomingShares;
		this.outgoing = (outgoingShares == null) ? new ArrayList<ShareOutgoingInfo>() : outgoingShares;
	}

	/**
	 * Set list of outgoing shares
	 * 
	 * @param outgoing List of outgoing shares
	 */
	@ElementList(name="outgoing")
	public void setOutgoingShares(ArrayList<ShareOutgoingInfo> outgoing) {
		// Stored as given, including null. toString tolerates a null list, while the filters and
		// updateStatus iterate the lists directly.
		this.outgoing = outgoing;
	}

	/**
	 * Set list of incoming shares
	 * 
	 * @param incoming List of incoming shares
	 */
	@ElementList(name="incoming")
	public void setIncomingShares(ArrayList<ShareIncomingInfo> incoming) {
		this.incoming = incoming;
	}

	/**
	 * Get outgoing shares
	 * 
	 * @return Outgoing shares
	 */
	@ElementList(name="outgoing")
	public ArrayList<ShareOutgoingInfo> getOutgoingShares() {
		return outgoing;
	}

	/**
	 * Get incoming shares
	 * 
	 * @return Incoming shares
	 */
	@ElementList(name="incoming")
	public ArrayList<ShareIncomingInfo> getIncomingShares() {
		return incoming;
	}

	/**
	 * Update object status. Updates lists and last share
	 * 
	 * @param newStatus Status with recent values
	 */
	public void updateStatus(ShareListStatus newStatus) {
		// Clears and refills the existing lists instead of replacing them, so callers holding a
		// list from getIncomingShares or getOutgoingShares see the new contents. Clearing comes
		// first, so passing this object itself leaves both lists empty.
		incoming.clear();
		outgoing.clear();

		this.incoming.addAll(newStatus.getIncomingShares());
		this.outgoing.addAll(newStatus.getOutgoingShares());
		// The timestamp is taken as is, including null.
		this.setLastShareTimestamp(newStatus.getLastShareTimestamp());
	}
	
	/**
	 * Get pending incoming shares
	 * 
	 * @return List of pending incoming shares
	 */
	public ArrayList<ShareIncomingInfo> getPendinginIncShares() {
		ArrayList<ShareIncomingInfo> pendingShares = new ArrayList<ShareIncomingInfo>();
		// Returns a new list in the original order. The entries themselves are shared, not copied.
		for (ShareIncomingInfo s : incoming) {
			// Only state code 0 lands here. Codes 1 and 2 go to the accepted and rejected lists,
			// and any other code appears in none of the three.
			if (s.getStateCode() == 0) {
				pendingShares.add(s);
			}
		}
		return pendingShares;
	}

	/**
	 * Get accepted incoming shares
	 * 
	 * @return List of accepted incoming shares
	 */
	public ArrayList<ShareIncomingInfo> getAcceptedIncShares() {
		ArrayList<ShareIncomingInfo> acceptedShares = new ArrayList<ShareIncomingInfo>();
		for (ShareIncomingInfo s : incoming) {
			if (s.getStateCode() == 1) {
				acceptedShares.add(s);
			}
		}
		return acceptedShares;
	}

	/**
	 * Get rejected incoming shares
	 * 
	 * @return List of rejected incoming shares
	 */
	public ArrayList<ShareIncomingInfo> getRejectedIncShares() {
		ArrayList<ShareIncomingInfo> rejectedShares = new ArrayList<ShareIncomingInfo>();
		for (ShareIncomingInfo s : incoming) {
			if (s.getStateCode() == 2) {
				rejectedShares.add(s);
			}
		}
		return rejectedShares;
	}

	/**
	 * Get outgoing shared folders
	 * 
	 * @return Only list of shared folders
	 */
	public ArrayList<ShareOutgoingInfo> getOutgoingSharedFolders() {
		ArrayList<ShareOutgoingInfo> sharedFolders = new ArrayList<ShareOutgoingInfo>();
		for (ShareOutgoingInfo s : outgoing) {
			if (s.getIsShared()) {
				sharedFolders.add(s);
			}
		}
		return sharedFolders;
	}

	/**
	 * Get outgoing not-shared folders
	 * 
	 * @return Only list of not-shared folders
	 */
	public ArrayList<ShareOutgoingInfo> getOutgoingPossibleShares() {
		ArrayList<ShareOutgoingInfo> otherFolder = new ArrayList<ShareOutgoingInfo>();
		for (ShareOutgoingInfo s : outgoing) {
			// Together with getOutgoingSharedFolders this splits outgoing into two disjoint lists
			// that cover every entry.
			if (!s.getIsShared()) {
				otherFolder.add(s);
			}
		}
		return otherFolder;
	}

	/**
	 * Use equals() and fields to determine object similarity
	 * 
	 * @return True, if objects contains same interesting fields.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;

		// Exact class match, not instanceof, so this never equals a plain ShareListTimestampStatus
		// with the same timestamp.
		if (obj != null && this.getClass() == obj.getClass()) {
			final ShareListStatus instance = (ShareListStatus) obj;
			// The == test covers both sides being null. List comparison is element by element and
			// depends on order.
			isEqual = 
					(
					((this.getLastShareTimestamp() == instance.getLastShareTimestamp())
						|| (this.getLastShareTimestamp() != null && this.getLastShareTimestamp().equals(instance.getLastShareTimestamp())))
				&&
					((this.outgoing == instance.outgoing)
						|| (this.outgoing != null && this.outgoing.equals(instance.outgoing)))
				&&
					((this.incoming == instance.incoming)
						|| (this.incoming != null && this.incoming.equals(instance.incoming)))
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
		// Hashes the same three fields that equals compares, so equal objects hash alike. Changing
		// list contents changes the hash.
		int hash = 3;
		hash = 67*hash + ((this.getLastShareTimestamp() != null) ? this.getLastShareTimestamp().hashCode() : 0);
		hash = 67*hash + ((this.outgoing != null) ? this.outgoing.hashCode() : 0);
		hash = 67*hash + ((this.incoming != null) ? this.incoming.hashCode() : 0);
		return hash;
	}

	/**
	 * Dump object state to multiline string value. Includes all incoming and
	 * outgoing shares.
	 * 
	 * @return String value with object state
	 */
	@Override
	public String toString() {
		final StringBuilder text = new StringBuilder();
		final String newLine = System.getProperty("line.separator");

		text.append(this.getClass().getName()).append(" {").append(newLine);

		text.append(" last_share=\"").append(getLastShareDate()).append("\"").append(newLine);

		text.append(" outgoing { ").append(newLine);
		if (outgoing != null) {
			for (ShareOutgoingInfo info : outgoing) {
				// Indents every line of the nested dump by two spaces: "A {\n x=1\n}" becomes "  A
				// {\n   x=1\n  }". The separator is used as a regular expression.
				text.append("  ").append(info.toString().replaceAll(newLine, (newLine + "  "))).append(newLine);
			}
		}
		text.append(" }").append(newLine);

		text.append(" incoming {").append(newLine);
		if (incoming != null) {
			for (ShareIncomingInfo info : incoming) {
				text.append("  ").append(info.toString().replaceAll(newLine, (newLine + "  "))).append(newLine);
			}
		}
		text.append(" }").append(newLine);

		text.append("}");

		return text.toString();
	}

}
