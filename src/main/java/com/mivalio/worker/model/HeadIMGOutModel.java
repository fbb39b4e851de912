/*
 * Response whose content returns the large and small icon strings.
 */
package com.mivalio.worker.model;

public class HeadIMGOutModel extends OutputBaseModel {

    public SubModel content;

    public class SubModel extends BaseModel {
	public String largeIcon;
	public String smallIcon;
    }
}
