/*
 * Serializable record of one merchant's offer for a book, carrying the merchant, price and
 * condition fields that SellOnlineAdapter shows, plus the book details it belongs to. Every offer
 * field is a string, the condition and availability ids included, and the accessors store and
 * return values unchanged. Serializing an instance also serializes the referenced OnlineBook,
 * which fails at run time unless that object is serializable or null.
 */
package com.tordatia.booksmart.pojo;

import java.io.Serializable;

public class OnlineBookPrice implements Serializable{
    /**
     * The book this offer prices, kept apart from the offer fields below.
     */
    private OnlineBook onlineBookDetails;
	private String isbn13;
	private String isbn10;
	private String merchant_id;
	private String merchant_name;
	/**
	 * The adapter loads this as the row image only when it is non-null and not blank, and
	 * otherwise shows no image.
	 */
	private String merchant_image;
	private String price;
	private String shipping_ground;
	/**
	 * The adapter parses this as a float for display, so it must hold a plain number such as
	 * "12.50"; a null or non-numeric value makes that parse throw.
	 */
	private String total_price;
	private String link;
	/**
	 * Held as text here, while JsonOffer keeps the same field as an int.
	 */
	private String condition_id;
	/**
	 * Shown by the adapter as the row's condition label.
	 */
	private String condition_text;
	private String availability_id;
	private String availability_text;
	private String comments;

    public OnlineBook getOnlineBookDetails() {
        return onlineBookDetails;
    }

    public void setOnlineBookDetails(OnlineBook onlineBookDetails) {
        this.onlineBookDetails = onlineBookDetails;
    }

    public String getIsbn13() {
		return isbn13;
	}
	public void setIsbn13(String isbn13) {
		this.isbn13 = isbn13;
	}
	public String getIsbn10() {
		return isbn10;
	}
	public void setIsbn10(String isbn10) {
		this.isbn10 = isbn10;
	}
	public String getMerchant_id() {
		return merchant_id;
	}
	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}
	public String getMerchant_name() {
		return merchant_name;
	}
	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}
	public String getMerchant_image() {
		return merchant_image;
	}
	public void setMerchant_image(String merchant_image) {
		this.merchant_image = merchant_image;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getShipping_ground() {
		return shipping_ground;
	}
	public void setShipping_ground(String shipping_ground) {
		this.shipping_ground = shipping_ground;
	}
	public String getTotal_price() {
		return total_price;
	}
	public void setTotal_price(String total_price) {
		this.total_price = total_price;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getCondition_id() {
		return condition_id;
	}
	public void setCondition_id(String condition_id) {
		this.condition_id = condition_id;
	}
	public String getCondition_text() {
		return condition_text;
	}
	public void setCondition_text(String condition_text) {
		this.condition_text = condition_text;
	}
	public String getAvailability_id() {
		return availability_id;
	}
	public void setAvailability_id(String availability_id) {
		this.availability_id = availability_id;
	}
	public String getAvailability_text() {
		return availability_text;
	}
	public void setAvailability_text(String availability_text) {
		this.availability_text = availability_text;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
}
