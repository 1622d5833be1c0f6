/*
 * Shows a talk row's avatar. The row holder is read from the item view's tag and a default head
 * image is set at once. The image at the item's avatar URL is then requested through the shared
 * request manager. The bitmap is applied only if the avatar view's tag still holds the same URL,
 * so a recycled row never shows an earlier item's image. A row with no avatar URL keeps the
 * default image.
 */
package com.fenrara.smoothie.lib.loader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.fenrara.R;
import com.fenrara.adapter.TalkAdapter;
import com.fenrara.entityno.TalkEntity;
import com.fenrara.smoothie.lib.ItemLoader;
import com.fenrara.volley.RequestManager;

/**
 * 加载Listview item布局侠义的方法的实现类
 * 
 */
public class TalkItemImageLoader extends ItemLoader<TalkEntity, Bitmap> {

  @Override
  public void displayItem(final View itemView, final TalkEntity item) {
    // the tag lets a late answer for the row's previous item be dropped
    final TalkAdapter.Holder row = (TalkAdapter.Holder) itemView.getTag();
    row.iv_avatar.setTag(R.integer.tag_id_1, item.avatar);
    if (!TextUtils.isEmpty(item.avatar)) {
      row.iv_avatar.setImageResource(R.drawable.talk_head_default);
      RequestManager.getInstance().loadImage(item.avatar, new ImageLoader.ImageListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
          // Volley's image loader may first call this with isImmediate true and no bitmap when the
          // image is not cached, so a null bitmap is skipped and the later call fills the view.
          if (response.getBitmap() != null && item.avatar.equals(row.iv_avatar.getTag(R.integer.tag_id_1))) {
            Bitmap bitmap = response.getBitmap();
            row.iv_avatar.setImageBitmap(bitmap);
          }
        }

      });
    } else {
      row.iv_avatar.setImageResource(R.drawable.talk_head_default);
    }
  }

  @Override
  public TalkEntity getItemParams(Adapter adapter, int position) {
    return (TalkEntity) adapter.getItem(position);
  }
}
