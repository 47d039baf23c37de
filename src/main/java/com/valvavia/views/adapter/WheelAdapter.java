package com.valvavia.views.adapter;

/**
 * WheelView表示最底层的。
 */
public interface WheelAdapter {
	
    /**
     * 返回项目个数
     * 
     * @return 项目的个数
     */
    public int getItemsCount();

    /**
     * 返回项目
     * 
     * @param index 被请求的项的索引
     * @return 该项目
     */
    public String getItem(int index);

    /**
     * 返回项的最大长度
     * 在项目内容很复杂的情况下才使用。
     * 
     * @return 最大的项目长度
     */
    public int getMaximumLength();
}
