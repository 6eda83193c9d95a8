/*
 * Starts the SDKs only once the user has agreed to the privacy policy, and remembers that choice
 * in shared preferences. If the stored flag is true, the SDKs start at once. Otherwise a dialog
 * that cannot be dismissed shows the policy text with a link that opens the policy in a browser.
 * Accepting stores the flag and starts the SDKs; declining closes the activity without starting
 * them. All shown text is Chinese or English, chosen from the device's default language.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public class PrivacyDialog {

    // 配置
    private static final String PREFS_NAME = "AppPreferences"; // 共享偏好设置名
    private static final String PRIVACY_ACCEPTED_KEY = "PrivacyAccepted"; // 隐私政策同意标志

    /**
     * 显示隐私政策弹窗
     */
    public static void showPrivacyDialog(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // 检查用户是否已经同意隐私政策
        if (prefs.getBoolean(PRIVACY_ACCEPTED_KEY, false)) {
            // 已同意隐私政策，直接初始化 SDK
            initSdks();
            // A missing flag reads as false, so the dialog appears on first launch and again after
            // every decline.
            return;
        }

        // 创建 AlertDialog 构建器
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getLocalizedText("隐私政策", "Privacy Policy"));

        // 设置弹窗内容
        String privacyText = getLocalizedText(
                "欢迎使用我们的游戏！\n\n为了提供更好的游戏体验，我们需要收集和处理部分数据。请阅读并接受我们的隐私政策，才能继续使用。\n\n查看完整隐私政策",
                "Welcome to our game!\n\nTo provide a better gaming experience, we need to collect and process some data. Please read and accept our privacy policy to continue.\n\nView full privacy policy"
        );

        // 创建带有可点击的 SpannableString
        SpannableString spannable = new SpannableString(privacyText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/policy"));
                activity.startActivity(intent);
            }
        };

        // 设置“查看完整隐私政策”部分为可点击
        int startIndex = privacyText.indexOf(getLocalizedText("查看完整隐私政策", "View full privacy policy"));
        // Both strings use the same language choice, so the link phrase is always found at the end
        // of the body. For English, the phrase "View full privacy policy" is 24 characters long,
        // so the span covers the last 24 characters.
        int endIndex = startIndex + getLocalizedText("查看完整隐私政策", "View full privacy policy").length();
        spannable.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.BLUE), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 使用 TextView 设置弹窗内容
        TextView textView = new TextView(activity);
        textView.setText(spannable);
        textView.setPadding(50, 30, 50, 30);
        // Without this movement method, the ClickableSpan never receives taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setView(textView);

        // 设置“同意”按钮
        builder.setPositiveButton(getLocalizedText("同意", "Accept"), (dialog, which) -> {
            // The flag is saved before the SDKs start, and apply() writes it asynchronously.
            prefs.edit().putBoolean(PRIVACY_ACCEPTED_KEY, true).apply();
            initSdks();
            dialog.dismiss();
        });

        // 设置“拒绝”按钮（关闭当前 Activity）
        builder.setNegativeButton(getLocalizedText("拒绝", "Decline"), (dialog, which) -> {
            dialog.dismiss();
            // The flag stays false, so the dialog shows again on the next call.
            activity.finish();
        });

        // 禁止点击空白区域关闭弹窗
        builder.setCancelable(false);
        // 显示弹窗
        builder.show();
    }
    /**
     * 获取动态本地化文本
     */
    private static String getLocalizedText(String chineseText, String englishText) {
        String language = Locale.getDefault().getLanguage();
        // Only the language code is compared, so every Chinese region, such as zh-CN or zh-TW,
        // gets the Chinese text.
        return language.equals("zh") ? chineseText : englishText;
    }

    // 初始化 SDK
    public static void initSdks() {
        // Both the already-accepted path and the Accept button reach the SDK startup through here.
        AppActivity.initSdks();

        // 输出日志确认初始化完成
        System.out.println("SDK 初始化完成！");
    }
}
