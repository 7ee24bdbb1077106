package com.fennomex.ui2_0.menuManager.listener;

/**
 * 子菜单回调接口
 */
public interface MenuListener {

}
