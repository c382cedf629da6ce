/*
 * Holds a name and value pair; toString returns only the name.
 */
package com.LorlaNo.SalonManagement;

public class UserInfo {

	private String strname;
	private String strvalue;
	

public UserInfo(String sname,String svalue){
	
	this.strname = sname;
	this.strvalue= svalue;
	
}
public String getUserName() {
	return strname;
	
}

public String getUserValue(){
	return strvalue;
}
public UserInfo setUserValue(String val) {
	this.strvalue=val;
	return null;
	
}
public String toString()
{
	return strname;
}
	}
