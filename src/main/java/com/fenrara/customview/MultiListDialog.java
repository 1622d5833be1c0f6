/*
 * Dialog with the loading_dialog style whose content view is either a given layout or the default
 * multi-list layout.
 */
package com.fenrara.customview;

import android.app.Dialog;
import android.content.Context;

import com.fenrara.R;

public class MultiListDialog extends Dialog {

    public MultiListDialog(Context context, int layoutResID) {
        super(context, R.style.loading_dialog);
        setContentView(layoutResID);
    }

    public MultiListDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.layout_multi_list);
    }

}
