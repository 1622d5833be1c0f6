package com.fenrara.utils;

/**
 * 数组
 * 
 */
public class ArrayUtils {
}
