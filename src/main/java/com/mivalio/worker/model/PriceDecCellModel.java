/*
 * One price hint row holding a text and a type ID.
 */
package com.mivalio.worker.model;

public class PriceDecCellModel extends BaseModel {

    public String txt;

    public String typeId;
}
