/*
 * Plain data holder with an ID, code, name, state and a list of string maps.
 */
package com.mivalio.worker.adapter;

import java.util.HashMap;
import java.util.List;

public class Person
{
    public String ID;
    public String Code;
    public String Name;
    public String state;
    public  List<HashMap<String,String>> List;
}
