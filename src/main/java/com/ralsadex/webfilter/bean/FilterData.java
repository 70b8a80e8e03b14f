/*
 * Carries the key string from the data object of a FilterResult reply.
 */
package com.ralsadex.webfilter.bean;

/**
 * Web滤镜处理结果的key
 * 
 *
 */
public class FilterData {
	
	public String key;
}
