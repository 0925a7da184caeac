/*
 * Holds a badge URL and a sort key; compareTo orders badges by ascending sort.
 */
package com.ralreno.oncon.data;

public class BadgeData implements Comparable<BadgeData>{
	public String url;// 内容url
	public int sort;// 排序

	@Override
	public int compareTo(BadgeData another) {
		return this.sort - another.sort; //升序排列
	}
}
