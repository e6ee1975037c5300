/*
 * One promoted app as the conf XML describes it. appType is the placement whose list it came from
 * (0 recommend, 1 banner, 2 exit, 3 popup, 4 notification) and id its row in the database.
 * mDownloading holds the download state: 0 to 100 percent, 101 done, -1 failed.
 */
package mobi.zendanix.sdk.model;

import java.io.Serializable;

public class RApp implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String icon;
	private String imageUrl;
	private String desc;
	private int rating;
	private int point;
	private String pointTag;
	private int type;
	private String fileUrl;
	private int urlType;
	private int appType;

	public int mDownloading;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getPointTag() {
		return pointTag;
	}

	public void setPointTag(String pointTag) {
		this.pointTag = pointTag;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public int getUrlType() {
		return urlType;
	}

	public void setUrlType(int urlType) {
		this.urlType = urlType;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}
}
