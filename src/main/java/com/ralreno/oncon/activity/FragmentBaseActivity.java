package com.ralreno.oncon.activity;

/**
 * 带 Fragment 的界面基类: 与 BaseActivity 相同 (进度框、提示、状态栏样式、手势锁检查、第三方授权),
 * BaseActivity 本身即是 FragmentActivity.
 */
public class FragmentBaseActivity extends BaseActivity {
}
