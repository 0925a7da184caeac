package com.ralreno.oncon.activity;

/**
 * 自己的大头像（extra "data" 为自己的号码）。
 */
public class SelfHeadActivity extends HeadBigActivity {
}
