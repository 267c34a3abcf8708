/*
 * Contract for a title-bar page: set its title, react to its left and right buttons, expose its
 * view.
 */
package cn.drasatia.jiaxiaotong.core;

import android.view.View;

public  interface IViewAction
{
    /*标题*/
     public  void setTitleText(String title);
    /*标题栏中返回按钮的点机处理事件*/
     public  void onNavLeftBtnClick(View view);
    /*标题栏中右按钮的点机处理事件*/
     public  void onNavRightBtnClick(View view);
    /*获得当前页*/
     public View getView();
}
