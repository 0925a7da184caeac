/*
 * Adapts a list of ads into banner pages: each position becomes a centre-cropped ImageView loaded
 * by Glide, and tapping it opens WebViewActivity with the ad's url.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.data.AppAdData;

import java.util.List;

/** Pictures of the app-center ad banner (ViewFlow); a tap opens the ad's page. */
public class AdFlowAdapter extends BaseAdapter {
    public Context context;
    public List<AppAdData> ads;

    public AdFlowAdapter(Context context, List<AppAdData> ads) {
        this.context = context;
        this.ads = ads;
    }

    @Override
    public int getCount() {
        // A null list reports zero items.
        return ads == null ? 0 : ads.size();
    }

    @Override
    public Object getItem(int position) {
        return ads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycles convertView only when it is already an ImageView.
        ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final AppAdData ad = ads.get(position);
        // The same default picture is shown while loading and when the load fails.
        Glide.with(context).load(ad.imageurl)
                .apply(new RequestOptions().placeholder(R.drawable.defaultpic).error(R.drawable.defaultpic))
                .into(iv);
        // The listener is replaced on every bind, so a recycled view opens the ad now at its
        // position.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ads with an empty or null url ignore taps.
                if (!TextUtils.isEmpty(ad.url)) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", ad.url);
                    context.startActivity(intent);
                }
            }
        });
        return iv;
    }
}
