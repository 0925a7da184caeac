package com.ralreno.oncon.data;

/** Invitation SMS template: text and the download link. */
public class SMSTemplateData {
    public String text;
    public String href;
}
