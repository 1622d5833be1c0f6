package com.fenrara.listener;

public interface OnPanelItemClick {
	/**
	 * 每张图片的点击事件
	 * @param position 当前数据所在集合里的位置
	 */
	public void onClick(int position) ;
	/**
	 * 图片删除事件
	 */
	public void onDelete() ;
}
