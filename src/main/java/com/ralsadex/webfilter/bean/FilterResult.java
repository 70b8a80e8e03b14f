/*
 * Top-level reply body of applyFilter; its data field holds the returned key.
 */
package com.ralsadex.webfilter.bean;

/**
 * Web滤镜处理结果
 * 
 *
 */
public class FilterResult {

	public FilterData data;
}
