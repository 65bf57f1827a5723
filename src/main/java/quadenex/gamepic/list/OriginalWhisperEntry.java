/*
 * Holds one user-written message together with its category and its database row id.
 */
package quadenex.gamepic.list;

public class OriginalWhisperEntry {
	private String mCategory;
	private String mContent;	//独自つぶやきデータ
	/**
	 * -1 marks an entry not yet stored; DatabaseInterface sets the row id after an insert.
	 */
	private long mWhisperId = - 1;

	public OriginalWhisperEntry() {
		this(null, null);
	}
	
	public OriginalWhisperEntry(String category, String content) {
		mCategory = category;
		mContent = content;
	}

	public void setWhisperId(long id) {
		mWhisperId = id;
	}
	
	public long getWhisperId() {
		return mWhisperId;
	}
	
	public void setCategory(String category) {
		mCategory = category;
	}
	
	public String getCategory() {
		return mCategory;
	}

	public void setContent(String content) {
		mContent = content;
	}
	
	public String getContent() {
		return mContent;
	}
}
