/*
 * Response whose content holds a list of PriceCellModel rows, a list of PriceDecCellModel hints
 * and two texts.
 */
package com.mivalio.worker.model;

import java.util.List;

public class PriceOutModel extends OutputBaseModel {

    public SubModel content;

    public class SubModel extends BaseModel {
	public List<PriceCellModel> lowPriList;
	public String comment;
	public List<PriceDecCellModel> priHintList;
	public String txt;
    }
}
