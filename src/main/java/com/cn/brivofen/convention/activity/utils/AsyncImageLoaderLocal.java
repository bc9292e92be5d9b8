package com.cn.brivofen.convention.activity.utils;

//本地图片异步加载（调用方只创建实例，不调用方法）
public class AsyncImageLoaderLocal {
}
