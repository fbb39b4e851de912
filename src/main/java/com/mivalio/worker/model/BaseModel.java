/*
 * toString passes the object to MapperUtil.TToJson, so every subclass prints through that mapper.
 */
package com.mivalio.worker.model;

import com.mivalio.worker.utils.MapperUtil;

public class BaseModel {

	@Override
	public String toString(){
		return MapperUtil.TToJson(this);
	}
}
