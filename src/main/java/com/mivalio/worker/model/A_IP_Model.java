/*
 * Response that adds a list of IP items to the common response fields.
 */
package com.mivalio.worker.model;

import java.util.List;

public class A_IP_Model extends OutputBaseModel{

	public List<A_IP_Item_Model> IPs;

}
