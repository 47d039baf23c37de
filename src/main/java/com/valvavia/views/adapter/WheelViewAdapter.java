package com.valvavia.views.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * WheelViewAdapter
 * 
 * WheelView的适配器，用来设置这个显示的views的
 */
public interface WheelViewAdapter {
    /**
     * 根据指定项目和“父”的位置和获取视图
     * @param index 项目位置
     * @param convertView 可复用的视图
     * @param parent 父级視圖
     * @return 请求项的视图
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取项目的数量
     *
     * @return 项目的数量
     */
    public int getItemsCount();

    /**
     * 获取一空项的视图
     *
     * @param convertView 可复用的视图
     * @param parent 父级視圖
     * @return 空项目视图或空
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册一个更改数据是否被看到的适配器
     *
     * @param observer 数据更改观察者
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 取消注册从效果的视图适配器
     *
     * @param observer 数据更改观察者
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
