/*
 * An about screen that shows the app version and, when the share view is tapped, opens a one-key
 * share panel with a fixed download title, text, image and link. onCreate loads the layout, fills
 * the version text from CommonUtil and registers the activity as the share view's click listener.
 * onClick initializes ShareSDK and then calls showShare, which builds and shows the OnekeyShare.
 * The panel theme is read through getString from storeMap and falls back to "classic".
 */
package com.wm.realname.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.wm.realname.R;
import com.wm.realname.app.MyActivity;
import com.wm.realname.util.CommonUtil;

import java.util.HashMap;

/**
 * 关于界面
 *
 */
public class AboutActivity extends MyActivity implements View.OnClickListener {

    private static final String TAG = AboutActivity.class.getSimpleName();

    private AboutActivity self = this;

    private TextView version_TextView;

    private TextView next_share;

    public static String TEST_IMAGE;

    private static final String FILE_NAME = "pic_lovely_1tcats.jpg";
    /**
     * Option keys; their count only sets the initial capacity of storeMap.
     */
    private final String[] KEYS = new String[]{"enableSSO(1,0)", "theme(classic,skyblue)",
            "title", "titleUrl", "text", "imagePath", "imageUrl", "url", "filePath",
            "comment", "site", "siteUrl", "venueName", "venueDescription"};
    private final HashMap<String, String> storeMap = new HashMap<String, String>(KEYS.length);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyContentView(R.layout.activity_about);

        version_TextView = (TextView) findViewById(R.id.version_TextView);
        version_TextView.setText(CommonUtil.getVersionName(this));
        next_share = (TextView) findViewById(R.id.next_share);
        next_share.setOnClickListener(this);
        setMyTitle("关于实名宝");
    }

    @Override
    public void onClick(View v) {
        // Runs on every tap, so the SDK is initialized before showShare builds the panel.
        ShareSDK.initSDK(self);
        showShare(true, null, false);
    }

    private void showShare(boolean silent, String platform, boolean captureView) {
        final OnekeyShare oks = new OnekeyShare();

        String URL = "http://app.example/download.html";
        oks.setTitle("实名宝下载地址");
        oks.setTitleUrl(URL);
        oks.setText("实名宝下载地址：" + URL);
        oks.setImageUrl("http://app.example/download.png");
        oks.setUrl(URL);
        oks.setSiteUrl(URL);

        oks.setSilent(silent);

        String theme = getString("theme", "classic");
        // Compares against the lowercased string form of SKYBLUE; any other value, including the
        // default "classic", selects CLASSIC.
        if (OnekeyShareTheme.SKYBLUE.toString().toLowerCase().equals(theme)) {
            oks.setTheme(OnekeyShareTheme.SKYBLUE);
        } else {
            oks.setTheme(OnekeyShareTheme.CLASSIC);
        }

        // onClick passes null, so no platform is set here.
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.show(self);

    }

    // Looks up a share option, falling back to the given default when it is not set
    private String getString(String key, String def) {
        return storeMap.containsKey(key) ? storeMap.get(key) : def;
    }

}
