/*
 * Defines the shared WebView screen that subclasses build on. onCreate inflates one layout,
 * registers the app through ProjectHelper, posts device info, binds the views, and then hands the
 * title views and the configured WebView to the abstract initHeaderView and webViewLoadUrl. Every
 * header and bottom control goes through one listener to onTitleItemClick, which subclasses
 * override. The page sends a picture address back through a JavaScript bridge into mPicUrl.
 * Subclasses read it with getPicUrl and turn it into a file path with getSavePath after checking
 * storage with isGalleryFolderExist.
 */
package com.renrelix.android.weixinwall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelix.android.fw2.jsonwork.PostDriveInfoCommand;
import com.renrelix.android.fw2.utils.ActivityHelper;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.app.RenrelixApplication;
import com.renrelix.android.fw2.utils.base.MD5;
import com.renrelix.android.weixinwall.callback.WallPaperJSCallBack;
import com.renrelix.android.weixinwall.constant.Constants;
import com.renrelix.android.weixinwall.util.ParamsHelper;
import com.renrelix.android.weixinwall.util.ProjectHelper;
import com.renrelix.android.weixinwall.webclient.WallPaperWebClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.MobclickAgentJSInterface;

/**
 * @desc 页面基础类
 * 
 */
public abstract class BaseActivity extends Activity {
	
	/**
	 * Bound in initUI and configured in buildWebView, so getWebView returns null until onCreate
	 * has reached initUI.
	 */
	private WebView mWebViewCommon;
    private View mViewHeader, mViewBottom, mViewLoading;
    private ProgressBar mPgbLoading;
    private TextView mTxvTitle, mTxvLoading;
    private ImageButton mImbBack, mImbRecList, mImbHelp;
    private LinearLayout mLinFirst, mLinSecond;
    private Button mBtnDown, mBtnSetWall, mBtnShare, mBtnSpecialRec;
    /**
     * Holds the last value the page posted through the JavaScript bridge and stays null until the
     * page calls it. The platform makes bridge calls on its own thread, not the UI thread.
     */
    private String mPicUrl;
    
    public String getPicUrl() {
		return mPicUrl;
	}
    
    /**
     * 获取应用内的核心webView
     */
    public WebView getWebView(){
    	return mWebViewCommon;
    }
    
    /**
     * 获取下载按钮引用
     */
    public Button getDownLoadBtn(){
        return mBtnDown;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initUI, because every findViewById there looks in this layout.
        setContentView(R.layout.web_pager_common);
        /*-----应用注册到微信客户端-----*/
        ProjectHelper.registApp(this, false);
        /*------发送用户设备类型、型号等信息数据------*/
        sendUserDeviceInfo();
        // initUI runs before the abstract hooks, so the views passed to initHeaderView and
        // webViewLoadUrl are already bound and configured.
        initUI();
        initHeaderView(mTxvTitle, mImbRecList, mImbBack);
        MobclickAgent.onError(this);
        // Loading is left to the subclass and comes last, after buildWebView has set the client,
        // the bridge and the analytics interface, so the first page already has them.
        webViewLoadUrl(mWebViewCommon);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initUI() {
        mWebViewCommon = findViewById(R.id.web_common);
        mViewHeader = findViewById(R.id.inc_header);
        mViewBottom = findViewById(R.id.inc_bottom);
        mViewLoading = findViewById(R.id.inc_loading);
        mPgbLoading = findViewById(R.id.pgb_loading);
        mTxvTitle = findViewById(R.id.txv_title);
        mTxvLoading = findViewById(R.id.txv_loading);
        mImbBack = findViewById(R.id.imb_back);
        LinearLayout linHome = findViewById(R.id.lin_home);
        mImbRecList = findViewById(R.id.imb_rec_list);
        mImbHelp = findViewById(R.id.imb_help);
        mLinFirst = findViewById(R.id.lin_first);
        mLinSecond = findViewById(R.id.lin_second);
        mBtnDown = findViewById(R.id.btn_down_load);
        mBtnSetWall = findViewById(R.id.btn_set_wall);
        mBtnShare = findViewById(R.id.btn_share);
        mBtnSpecialRec = findViewById(R.id.btn_special_rec);
        // Called only after mViewLoading, mTxvLoading and mPgbLoading are bound, because the web
        // client is built from those views.
        buildWebView();
        mImbRecList.setOnClickListener(mTitleClickListener);
        mImbHelp.setOnClickListener(mTitleClickListener);
        mBtnDown.setOnClickListener(mTitleClickListener);
        mBtnSetWall.setOnClickListener(mTitleClickListener);
        mBtnShare.setOnClickListener(mTitleClickListener);
        mBtnSpecialRec.setOnClickListener(mTitleClickListener);
        // The home container is made clickable here, so its taps reach onTitleItemClick like the
        // buttons' taps.
        linHome.setClickable(true);
        linHome.setOnClickListener(mTitleClickListener);
    }
    
    /**
     * One listener serves all header and bottom controls; subclasses tell them apart by view id in
     * onTitleItemClick.
     */
    private View.OnClickListener mTitleClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            onTitleItemClick(v);
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    private void buildWebView() {
        mWebViewCommon.requestFocus();
        mWebViewCommon.requestFocusFromTouch();
        // Serves a cached copy whenever one exists, even a stale one, and goes to the network only
        // when none does.
        mWebViewCommon.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebViewCommon.getSettings().setSupportZoom(true);/*------设置支持网页缩放------*/
        mWebViewCommon.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebViewCommon.getSettings().setBuiltInZoomControls(false);
        mWebViewCommon.getSettings().setJavaScriptEnabled(true);
        // WallPaperWebClient gets the loading views so it can drive the loading indicator during
        // page loads.
        mWebViewCommon.setWebViewClient(new WallPaperWebClient(this, mViewLoading, mTxvLoading, mPgbLoading));
        mWebViewCommon.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        addWebViewJsInterface(mWebViewCommon);
        /*--------加入umeng用户行为统计--------*/
        new MobclickAgentJSInterface(RenrelixApplication.getInstance(), mWebViewCommon);
    }
    
    /**
     * 发送用户设备类型、型号等信息数据
     */
    protected void sendUserDeviceInfo() {
        // Runs on every onCreate, so each re-creation of the activity posts the device info again.
        PostDriveInfoCommand.postDriveInfo(ParamsHelper.getUserAgent1());
    }
    
    /**
     * 增加自定义Javascript对象，接收网页回传的图片地址
     * 
     * @param webView 要增加javascript接口的WebView
     */
    protected void addWebViewJsInterface(WebView webView){
        WallPaperJSCallBack jsCallBack = new WallPaperJSCallBack(new WallPaperJSCallBack.WallPaperCallback() {

            @Override
            public void onWallPaperJavascriptCallback(String msg) {
                // Overwrites any earlier address, so only the latest picture sent by the page is
                // kept.
                mPicUrl = msg;
            }
            
        });
        // Page scripts reach jsCallBack only under the name in Constants.JSCallBackName.LOCAL_OBJ
        // and must use that same name.
        webView.addJavascriptInterface(jsCallBack, Constants.JSCallBackName.LOCAL_OBJ);
    }

    /* 根据url md5加密后生成保存路径 */
    protected String getSavePath(String url) {
        // A null or empty url skips the MD5 step, so all such calls return one shared path.
        String fileName = "";
        if (Helper.isNotEmpty(url)) {
            fileName = MD5.md5(url);
        }
        String path;
        // Prefers the public Pictures directory when it exists and otherwise uses
        // ActivityHelper.getExternalStoragePath. Either way the path is base +
        // WALL_PAPER_SAVE_FOLDER + MD5(url) + JPG, so the same url always maps to the same file.
        if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).exists()) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                    .concat(Constants.WALL_PAPER_SAVE_FOLDER).concat(fileName).concat(Constants.JPG);
        } else {
            path = ActivityHelper.getExternalStoragePath().concat(Constants.WALL_PAPER_SAVE_FOLDER).concat(fileName)
                    .concat(Constants.JPG);
        }
        return path;
    }

    /* 查看SD卡是否插入 */
    protected boolean isGalleryFolderExist() {
        // Only the fully mounted state counts; a read-only mount reports a different state, so it
        // is treated as missing and also shows the toast.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            return true;
        } else {
            ActivityHelper.showToast(R.string.hint_with_out_sd_card);
            return false;
        }
    }

    /**
     * 构建底部视图
     */
    protected void buildBottomView(RelativeLayout relBottom) {
        
    }

    /**
     * 标题按钮事件
     */
    protected void onTitleItemClick(View view) {
        
    }

    /**
     * 设置页面中各视图的显示状态
     * @param visibility 要设置的可见性
     * @param viewIds 视图ID列表
     */
    public void setViewVisibility(int visibility, int... viewIds) {
        // Returns without changing anything when Helper.isNotEmpty rejects the id array.
        if (!Helper.isNotEmpty(viewIds)) {
            return;
        }
        // Each id maps to one bound field; for example, setViewVisibility(View.GONE,
        // R.id.inc_header, R.id.inc_bottom) hides both the header and the bottom bar.
        for (int id : viewIds) {
            switch (id) {
                case R.id.inc_header:
                    mViewHeader.setVisibility(visibility);
                    break;
                case R.id.lin_first:
                    mLinFirst.setVisibility(visibility);
                    break;
                case R.id.btn_special_rec:
                    mBtnSpecialRec.setVisibility(visibility);
                    break;
                case R.id.lin_second:
                    mLinSecond.setVisibility(visibility);
                    break;
                case R.id.btn_down_load:
                    mBtnDown.setVisibility(visibility);
                    break;
                case R.id.btn_set_wall:
                    mBtnSetWall.setVisibility(visibility);
                    break;
                case R.id.btn_share:
                    mBtnShare.setVisibility(visibility);
                    break;
                case R.id.imb_rec_list:
                    mImbRecList.setVisibility(visibility);
                    break;
                case R.id.inc_bottom:
                    mViewBottom.setVisibility(visibility);
                    break;
                // Ids without a case here, such as R.id.imb_help or R.id.imb_back, are ignored;
                // making another view controllable needs a new case.
                default:
                    break;
            }
        }
    }

    /**
     * 初始化标题栏（左侧标题，右上角图标）
     * @param txvTitle 
     * @param imbRecList 
     * @param imbBack 
     */
    protected abstract void initHeaderView(TextView txvTitle, ImageButton imbRecList, ImageButton imbBack);

    /**
     * 显示某一个具体页面
     */
    protected abstract void webViewLoadUrl(WebView webCommon);

}
