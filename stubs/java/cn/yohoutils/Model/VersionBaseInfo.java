// Stand-in for the app maker's own utility library cn.yohoutils (not served by any registry); lets the app's code run.
package cn.yohoutils.Model;

import java.io.Serializable;

public class VersionBaseInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int mStatus;
	public String mFailInfo;
	public String mVerName;
	public int mVerCode;
	public String mUpdateContent;
	public String mUrl;
}
