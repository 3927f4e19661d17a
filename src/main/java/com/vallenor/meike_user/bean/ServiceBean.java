/*
 * Holds an ImageView and a TextView together. Both are passed to the constructor and can be
 * swapped later through the setters. The class is not Serializable.
 */
package com.vallenor.meike_user.bean;

import android.widget.ImageView;
import android.widget.TextView;

public class ServiceBean {
	private ImageView imag;
	private TextView title;
	/**
	 * Stores the two references exactly as passed and does not check them for null.
	 */
	public ServiceBean(ImageView imag, TextView title) {
		super();
		this.imag = imag;
		this.title = title;
	}
	public ImageView getImag() {
		return imag;
	}
	public void setImag(ImageView imag) {
		this.imag = imag;
	}
	public TextView getTitle() {
		return title;
	}
	public void setTitle(TextView title) {
		this.title = title;
	}
	
	
}
