/*
 * Every call to print returns at once and ignores its argument.
 */
package com.fenrara.utils;

/**
 * 日志工具类（print 不做任何输出）
 */
public class S{
	public static void print(Object obj){
	}
}
