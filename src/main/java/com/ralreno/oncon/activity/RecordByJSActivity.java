/*
 * Lets the user record audio to a fresh timestamped .mp4 in the record directory and hands the
 * outcome back through GetRecord before closing. onCreate sets the layout, finds the RecordButton,
 * then gives it the save path and this listener. A finished recording whose file exists, or an
 * empty string on back, goes to showResult. showResult runs returnRecord on a worker thread under
 * a progress dialog, then finishes on the UI thread.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;

import cn.zeffectn.view.recordbutton.view.RecordButton;

import com.ralreno.core.util.js.GetRecord;
import com.ralreno.oncon.R;

import java.io.File;

import unnamed.StoragePaths;

public class RecordByJSActivity extends BaseActivity implements RecordButton.OnFinishedRecordListener
{
    /**
     * Set anew by each launch (setValue), so a later recording does not overwrite the file whose
     * path was already returned for an earlier one.
     */
    public static String RECORD_PATH = StoragePaths.getRecordDir() + System.currentTimeMillis() + ".mp4";

    public RecordButton       recordButton;

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch ( v.getId() )
        {
            case R.id.common_title_TV_left:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        initContentView();
        initView();
        // Must follow initView, because setValue calls methods on recordButton, which is only
        // assigned there.
        setValue();
    }

    public void initContentView()
    {
        setContentView(R.layout.activity_record_byjs);
    }

    public void initView()
    {
        recordButton = ( RecordButton ) findViewById(R.id.record_btn);
    }

    public void setValue()
    {
        RECORD_PATH = StoragePaths.getRecordDir() + System.currentTimeMillis() + ".mp4";
        recordButton.setSavePath(RECORD_PATH);
        recordButton.setOnFinishedRecordListener(this);
    }

    @Override
    public void onBackPressed()
    {
        // Leaving by back reports an empty path, so the caller always gets some result; the page
        // closes once that result has been returned.
        showResult("");
    }

    @Override
    public void onFinishedRecord( String audioPath )
    {
        // A null path, or one whose file is missing on disk, returns nothing, and the page stays
        // open.
        if ( audioPath != null )
        {
            File file = new File(audioPath);
            if ( !file.exists() )
            {
                audioPath = null;
            }
            if ( audioPath != null )
                showResult(audioPath);
        }
    }

    private void showResult( final String path )
    {
        // The dialog is shown with false, so the user cannot dismiss it while returnRecord is
        // still running.
        showProgressDialog(R.string.dealing_record, false);
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                GetRecord.getInstance(RecordByJSActivity.this, null).returnRecord(path);
                // hideProgressDialog and finish touch the activity's UI, so they are posted back
                // to the main thread after returnRecord returns.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        hideProgressDialog();
                        finish();
                    }
                });
            }
        }).start();
    }

}
