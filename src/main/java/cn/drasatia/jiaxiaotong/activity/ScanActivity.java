/*
 * Barcode scan screen; onCreate only calls the superclass, so all scanning behaviour comes from
 * the library's CaptureActivity.
 */
package cn.drasatia.jiaxiaotong.activity;

import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * 开放通用扫码引导
 * 
 * @title 开放通用扫码引导
 */
public class ScanActivity extends CaptureActivity {

    /**
     * 创建引导
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
