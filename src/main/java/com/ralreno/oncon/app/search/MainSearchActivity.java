package com.ralreno.oncon.app.search;

import com.ralreno.oncon.app.im.ui.ContactSearchActivity;

/**
 * 首页搜索（SEARCH_MODE 1）：搜索会话，同 ContactSearchActivity
 */
public class MainSearchActivity extends ContactSearchActivity {
}
