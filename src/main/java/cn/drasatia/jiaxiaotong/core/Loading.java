/*
 * Lets a screen show or hide its loading progress bar.
 */
package cn.drasatia.jiaxiaotong.core;

public interface Loading {
    //显示进度条
    void showLoadingProgressBar();

    //隐藏进度条
    void hiddenLoadingProgressBar();
}
