package so.shanku.essential.utils.searchUtils;

/**
 * One brand of the letter-sorted brand lists: its id, name, logo, description, follow state and
 * the letter ("A" to "Z" or "#") it is filed under.
 */
public class SortModel {

	private String id;
	private String name;
	private String iv_log_url;
	private String tv_msg;
	private boolean focus;
	/**
	 * This is "A" to "Z" or "#". PinyinComparator needs it to be non-null.
	 */
	private String sortLetters;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIv_log_url() {
		return iv_log_url;
	}

	public void setIv_log_url(String iv_log_url) {
		this.iv_log_url = iv_log_url;
	}

	public String getTv_msg() {
		return tv_msg;
	}

	public void setTv_msg(String tv_msg) {
		this.tv_msg = tv_msg;
	}

	public void setFocus(boolean focus) {
		this.focus = focus;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
