/*
 * Serializable holder for one image URL string, with a plain getter and setter and a fixed
 * serialVersionUID that keeps its serialized form stable.
 */
package com.vallenor.meike_user.bean;

import java.io.Serializable;

/**
 * @function ://after_work_img商品详情之后的图片介绍
 */
public class AfterWorkImg implements Serializable {
    private static final long serialVersionUID = 1L;
    private String ImgUrl;

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }
}
