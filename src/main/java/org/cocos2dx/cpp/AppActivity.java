/*
 * Launches the game by passing the activity to PrivacyDialog on creation, and keeps a static flag
 * that initSdks sets to record SDK initialization.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;

// 游戏启动 Activity
public class AppActivity extends Activity {

    // 本项目不含第三方 SDK，只记录是否已初始化
    static boolean sdkInitialized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 启动时先处理隐私政策
        PrivacyDialog.showPrivacyDialog(this);
    }

    // 初始化 SDK
    public static void initSdks() {
        sdkInitialized = true;
    }
}
