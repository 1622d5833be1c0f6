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
  public void displayItem(final View itemView, TalkEntity item) {
    if (!TextUtils.isEmpty(item.avatar)) {
      RequestManager.getInstance().loadImage(item.avatar, new ImageLoader.ImageListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
          if (response.getBitmap() != null) {
            Bitmap bitmap = response.getBitmap();
            TalkAdapter.Holder holder = (TalkAdapter.Holder) itemView.getTag();
            holder.iv_avatar.setImageBitmap(bitmap);
          }
        }

      });
    } else {
      TalkAdapter.Holder holder = (TalkAdapter.Holder) itemView.getTag();
      holder.iv_avatar.setImageResource(R.drawable.talk_head_default);
    }
  }

  @Override
  public TalkEntity getItemParams(Adapter adapter, int position) {
    return (TalkEntity) adapter.getItem(position);
  }
}
