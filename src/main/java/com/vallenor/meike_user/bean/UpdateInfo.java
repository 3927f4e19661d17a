package com.vallenor.meike_user.bean;

/**
 * The newest version as the update file describes it; isforced "1" means the update is forced.
 */
public class UpdateInfo {
	private String version;
	private String isforced;
	private String apkurl;
	private String description;

	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getIsforced() {
		return isforced;
	}
	public void setIsforced(String isforced) {
		this.isforced = isforced;
	}
	public String getApkurl() {
		return apkurl;
	}
	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
