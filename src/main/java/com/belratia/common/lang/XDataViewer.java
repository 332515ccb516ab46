package com.belratia.common.lang;

//*************************************************
// XDataViewer
//*************************************************
public interface XDataViewer {

	//------------------------------------------
	//Viewer interface
	//has chlilden DataViewer
	public boolean hasChildenDataViewer();
	//get children DataViewer
	public XDataViewer[] getChildren();
	//get viwer type object
	public String getEvalType();
	//get caption
	public String getEvalName();
	//get value
	public Object getEvalValue();

	}
