/*
 * Binds a list of NotiEvent items to rows that show the item's text, up to four photo thumbnails
 * and a photo count. getView inflates each row once and caches its views in a ViewHolder stored as
 * the row's tag. On every bind it picks one of four photo layouts by the number of photos and
 * hides the others, so a recycled row keeps nothing from its previous item. Each photo shown goes
 * through loadPhoto, which hands ImageLoadHelper two URLs built from the photo's path.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import java.util.List;

public class DomainPhotoAdapter extends BaseAdapter {

    public PhotoListener listener;

    public Context context;
    /**
     * May be null; getCount and getItem then behave as for an empty list.
     */
    public List<NotiEvent> items;

    public DomainPhotoAdapter(Context context, List<NotiEvent>  items) {
        super();
        this.context = context;
        this.items = items;
    }

    /**
     * Both URLs end in photo.path but start from different bases, ConfigConstants.PHOTO_URL and
     * UrlConfig.PHOTO_PATH, and R.drawable.defaultpic is passed along as the default image for iv.
     */
    private void loadPhoto(FcItem photo, ImageView iv) {
        String big = ConfigConstants.PHOTO_URL + photo.path;
        String small = UrlConfig.PHOTO_PATH + photo.path;
        ImageLoadHelper.loadImage(context, big,
                small, R.drawable.defaultpic, iv);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated and its views looked up once. A recycled row reuses the ViewHolder
        // kept in its tag, so findViewById is not repeated on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(
                            R.layout.fc_activity_domain_classfromdate_item,
                            null);
            viewHolder = new ViewHolder();
            // 头布局 包含图片和文字
            viewHolder.headLayout = (LinearLayout) convertView
                    .findViewById(R.id.head_ll_image_text);
            // 一张图片
            viewHolder.firstImageLayout = (LinearLayout) convertView
                    .findViewById(R.id.first_image_ll);
            viewHolder.firstImage = (ImageView) convertView
                    .findViewById(R.id.first_image1);
            // 两张图片
            viewHolder.twoImageLayout = (LinearLayout) convertView
                    .findViewById(R.id.two_image_ll);
            viewHolder.twoImage1 = (ImageView) convertView
                    .findViewById(R.id.two_image1);
            viewHolder.twoImage2 = (ImageView) convertView
                    .findViewById(R.id.two_image2);
            // 三张图片
            viewHolder.threeImageLayout = (LinearLayout) convertView
                    .findViewById(R.id.three_image_ll);
            viewHolder.threeImage1 = (ImageView) convertView
                    .findViewById(R.id.three_image1);
            viewHolder.threeImage2 = (ImageView) convertView
                    .findViewById(R.id.three_image2);
            viewHolder.threeImage3 = (ImageView) convertView
                    .findViewById(R.id.three_image3);
            // 四张图片
            viewHolder.fourImageLayout = (LinearLayout) convertView
                    .findViewById(R.id.four_image_ll);
            viewHolder.fourImage1 = (ImageView) convertView
                    .findViewById(R.id.four_image1);
            viewHolder.fourImage2 = (ImageView) convertView
                    .findViewById(R.id.four_image2);
            viewHolder.fourImage3 = (ImageView) convertView
                    .findViewById(R.id.four_image3);
            viewHolder.fourImage4 = (ImageView) convertView
                    .findViewById(R.id.four_image4);

            // 内容
            viewHolder.contentText = (TextView) convertView
                    .findViewById(R.id.domain_tv_content);
            viewHolder.imageCountText = (TextView) convertView
                    .findViewById(R.id.domain_image_num);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // items is non-null here: with a null list getCount returns 0, so no row is requested.
        final NotiEvent notiEvent = items.get(position);
        // Null and empty photo lists are handled alike: every photo layout and the count text are
        // hidden.
        if (notiEvent.photos == null
                || (notiEvent.photos != null && notiEvent.photos
                .size() == 0)) {
            // 没有图片
            viewHolder.headLayout.setVisibility(View.GONE);
            viewHolder.firstImageLayout.setVisibility(View.GONE);
            viewHolder.twoImageLayout.setVisibility(View.GONE);
            viewHolder.threeImageLayout.setVisibility(View.GONE);
            viewHolder.fourImageLayout.setVisibility(View.GONE);
            viewHolder.imageCountText.setVisibility(View.GONE);
        } else if (notiEvent.photos != null
                && notiEvent.photos.size() == 1) {
            // Every branch sets all four layouts explicitly, because the row may be recycled from
            // an item with a different photo count.
            viewHolder.headLayout.setVisibility(View.VISIBLE);
            viewHolder.firstImageLayout.setVisibility(View.VISIBLE);
            viewHolder.twoImageLayout.setVisibility(View.GONE);
            viewHolder.threeImageLayout.setVisibility(View.GONE);
            viewHolder.fourImageLayout.setVisibility(View.GONE);
            viewHolder.imageCountText.setVisibility(View.VISIBLE);

            loadPhoto(notiEvent.photos.get(0), viewHolder.firstImage);

        } else if (notiEvent.photos != null
                && notiEvent.photos.size() == 2) {
            viewHolder.headLayout.setVisibility(View.VISIBLE);
            viewHolder.firstImageLayout.setVisibility(View.GONE);
            viewHolder.twoImageLayout.setVisibility(View.VISIBLE);
            viewHolder.threeImageLayout.setVisibility(View.GONE);
            viewHolder.fourImageLayout.setVisibility(View.GONE);
            viewHolder.imageCountText.setVisibility(View.VISIBLE);

            loadPhoto(notiEvent.photos.get(0), viewHolder.twoImage1);

            loadPhoto(notiEvent.photos.get(1), viewHolder.twoImage2);
        } else if (notiEvent.photos != null
                && notiEvent.photos.size() == 3) {
            viewHolder.headLayout.setVisibility(View.VISIBLE);
            viewHolder.firstImageLayout.setVisibility(View.GONE);
            viewHolder.twoImageLayout.setVisibility(View.GONE);
            viewHolder.threeImageLayout.setVisibility(View.VISIBLE);
            viewHolder.fourImageLayout.setVisibility(View.GONE);
            viewHolder.imageCountText.setVisibility(View.VISIBLE);

            loadPhoto(notiEvent.photos.get(0), viewHolder.threeImage1);

            loadPhoto(notiEvent.photos.get(1), viewHolder.threeImage2);

            loadPhoto(notiEvent.photos.get(2), viewHolder.threeImage3);
        } else if (notiEvent.photos != null
                && notiEvent.photos.size() >= 4) {
            viewHolder.headLayout.setVisibility(View.VISIBLE);
            viewHolder.firstImageLayout.setVisibility(View.GONE);
            viewHolder.twoImageLayout.setVisibility(View.GONE);
            viewHolder.threeImageLayout.setVisibility(View.GONE);
            viewHolder.fourImageLayout.setVisibility(View.VISIBLE);
            viewHolder.imageCountText.setVisibility(View.VISIBLE);

            loadPhoto(notiEvent.photos.get(0), viewHolder.fourImage1);

            loadPhoto(notiEvent.photos.get(1), viewHolder.fourImage2);

            loadPhoto(notiEvent.photos.get(2), viewHolder.fourImage3);

            loadPhoto(notiEvent.photos.get(3), viewHolder.fourImage4);
        }

        // Setting "" for empty content stops a recycled row from showing the previous item's text.
        if (!StringUtil2.isEmpty(notiEvent.content)) {
            viewHolder.contentText.setText(notiEvent.content);
        } else {
            viewHolder.contentText.setText("");
        }

        // For a null photo list neither branch runs, and the count text stays hidden from the
        // first branch above. Example: seven photos give four thumbnails and domain_photo_ngm
        // formatted with 7.
        if (notiEvent.photos != null
                && notiEvent.photos.size() == 0) {
            viewHolder.imageCountText.setVisibility(View.GONE);
        } else if (notiEvent.photos != null) {
            viewHolder.imageCountText.setVisibility(View.VISIBLE);
            // The resource is formatted with the photo count as its argument and is read through
            // the application instance, not the adapter's context.
            String c = MyApplication.getInstance().getString(
                    R.string.domain_photo_ngm, notiEvent.photos.size());
            viewHolder.imageCountText.setText(c);
        }

        return convertView;
    }

    /**
     * Views of one row, found once at inflation and kept in the row's tag. The four layouts hold
     * one, two, three and four ImageViews.
     */
    public static class ViewHolder {
        public LinearLayout headLayout;
        public LinearLayout firstImageLayout;
        public ImageView firstImage; // 一张图片
        public LinearLayout twoImageLayout;
        public ImageView twoImage1;
        public ImageView twoImage2;
        public LinearLayout threeImageLayout;
        public ImageView threeImage1;
        public ImageView threeImage2;
        public ImageView threeImage3;
        public LinearLayout fourImageLayout;
        public ImageView fourImage1;
        public ImageView fourImage2;
        public ImageView fourImage3;
        public ImageView fourImage4;

        public TextView contentText; // 说说内容
        public TextView imageCountText; // 图片数量
    }
}
