/*
 * Serializable holder for one image URL string, with a plain getter and setter and a fixed
 * serialVersionUID that keeps its serialized form stable.
 */
package com.vallenor.meike_user.bean;

import java.io.Serializable;

/**
 * @function ://before_work_img商品详情之前的图片介绍
 */
public class BeforeWorkImg implements Serializable {
    private static final long serialVersionUID = 1L;
    private String ImgUrl;

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }
}
