/*
 * Serializable holder for one image URL string, with a getter, a setter and a fixed
 * serialVersionUID.
 */
package com.vallenor.meike_user.bean;

import java.io.Serializable;

/**
 * @function ://grid_content底部配件说明的背景图片
 */
public class Grid2Info implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ImgUrl;
	public String getImgUrl() {
		return ImgUrl;
	}
	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}
	
	
	
}
