/*
 * Lets the user pick one or more reasons to report another user and sends the report to the
 * server. Reasons are read from "reports.xml" into ReportItem objects and shown as checkbox rows.
 * The type of each checked reason is kept in keys and also in the item's own check state. The send
 * menu item posts a JSON report for only the first entry in keys, and success for the report URL
 * sets RESULT_OK and closes the screen. If the XML yields no items, the list is not set up and
 * user_Id is never read.
 */
package com.fenrara.activity;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenrara.BaseActivity;
import com.fenrara.FenraRaApplication;
import com.fenrara.FenraRaUrl;
import com.fenrara.R;
import com.fenrara.entityno.BaseResult;
import com.fenrara.entityno.ReportItem;
import com.fenrara.listener.ResponseListener;
import com.fenrara.utils.CommonMethod;
import com.fenrara.utils.T;
import com.fenrara.utils.XMLDataUtils;
import com.fenrara.volley.MryStringRequest;
import com.fenrara.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity implements ResponseListener,Response.ErrorListener{

    private ActionBar actionBar;
    private ListView lv_container;
    private String user_Id;
    /**
     * Types of checked reasons in the order they were checked; both the row click and the checkbox
     * listener add or remove entries, and remove drops only the first match.
     */
    private List<String> keys = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = CommonMethod.getActionBar(this);
        actionBar.setTitle("选择原因");
        actionBar.show();
        // Looks up the platform's action bar title view by name to shrink its text; the AppCompat
        // action bar has no such view.
        int actionBarTitle = Resources.getSystem().getIdentifier(
                "action_bar_title", "id", "android");
        if (findViewById(actionBarTitle) != null) ((TextView) findViewById(actionBarTitle)).setTextSize(17);

        View mRootView = LayoutInflater.from(ReportActivity.this).inflate(
                R.layout.activity_report, null);
        setContentView(mRootView);
        // A null or empty parse result leaves the screen without a list.
        XMLDataUtils<ReportItem> xmlDataUtils = new XMLDataUtils<ReportItem>(this);
        ArrayList<ReportItem> reportList = xmlDataUtils.xml2List(ReportItem.class, "reports.xml");
        if(reportList != null && reportList.size()>0){
            initView(reportList);
            initData();
        }
    }
    private void initView(ArrayList<ReportItem> reportList){
        lv_container = (ListView) findViewById(R.id.lv_container);
        lv_container.setAdapter(new MyAdapter(reportList));
        // Row clicks toggle the checkbox by hand; its listener is cleared first so the adapter
        // listener does not also update keys, which would add the type twice.
        lv_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                CheckBox cb_item = (CheckBox) view.findViewById(R.id.cb_item);
                cb_item.setOnCheckedChangeListener(null);
                cb_item.setChecked(!cb_item.isChecked());
                ReportItem item = (ReportItem) cb_item.getTag();
                item.check(cb_item.isChecked());
                if(cb_item.isChecked()){
                    keys.add(item.getType());
                }else{
                    keys.remove(item.getType());   
                }
                // Rebinding the rows attaches the adapter listener to this checkbox again.
                ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
                
            }
        });
    }
    private void initData(){
        // The reported user's id, passed in under "user_Id" and sent as "reportee".
        user_Id = getIntent().getStringExtra("user_Id");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem item = menu.add(MENU_SEND, MENU_SEND, MENU_SEND, null);
        item.setIcon(R.drawable.ic_action_send_now);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    /**
     * Item id 1, matched in onOptionsItemSelected to call send.
     */
    private static final int MENU_SEND = 1;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case MENU_SEND:
                send();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * With nothing checked, a toast asks for a reason; otherwise the loading view stays up until
     * one of the response callbacks dismisses it.
     */
    private void send() {
        if(keys.size()==0){
            T.s("请选择投诉原因");
            return;
        }else{
            showLoading();
            // Only keys.get(0) is sent: checking types A then B sends A, and unchecking A
            // afterwards sends B.
            RequestManager.getInstance().addRequest(sendRequest(keys.get(0)), this);
        }
    }
    /**
     * Builds the body from the logged-in user's id, the reported user, the reason type and empty
     * text, with this activity as both the success and the error listener; if building the JSON
     * throws, null is returned.
     */
    private Request<BaseResult> sendRequest(String key){

        MryStringRequest sRequest = null;
        try {
            JSONObject reportJO = new JSONObject();
            reportJO.put("user_id", FenraRaApplication.getUserInfo().getUser_id());
            reportJO.put("reportee", user_Id);
            reportJO.put("type", key);
            reportJO.put("text", "");
            sRequest = new MryStringRequest(FenraRaUrl.ACCOUNT_REPORT, reportJO, this, this) ;
            
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return sRequest;
    }

    /**
     * listview适配器
     */
    class MyAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        private ArrayList<ReportItem> reportList;

        public MyAdapter() {
        }

        public MyAdapter(ArrayList<ReportItem> reportList){
            this.reportList = reportList;
            this.inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getCount() {
            return reportList.size();
        }

        @Override
        public Object getItem(int position) {
            return reportList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through Holder, so the checkbox listener is cleared before setChecked
         * restores the item's state; otherwise rebinding a recycled row would fire the previous
         * row's listener and change keys. The tag lets the row click find the item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            final ReportItem item = reportList.get(position);
            if(convertView == null){
                holder = new Holder();
                convertView = inflater.inflate(R.layout.item_report,null);
                holder.cb = (CheckBox) convertView.findViewById(R.id.cb_item);
                holder.tv = (TextView) convertView.findViewById(R.id.tv_item);
                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }
            holder.tv.setText(item.getName());
            holder.cb.setOnCheckedChangeListener(null);
            holder.cb.setChecked(item.isCheck());
            holder.cb.setTag(item);
            holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    // The listener detaches itself while it updates the item and keys and
                    // reattaches afterwards.
                    buttonView.setOnCheckedChangeListener(null);
                    item.check(isChecked);
                    if(isChecked){
                        keys.add(item.getType());
                    }else{
                        keys.remove(item.getType());
                    }
                    buttonView.setOnCheckedChangeListener(this);
                }
            });
            
            return convertView;
        }
        class Holder{
            public TextView tv;
            public CheckBox cb;
        }
    }

    /**
     * Network errors, like server failures below, only hide the loading view and leave the
     * selection in place for another try.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        dismissLoading();
    }

    @Override
    public void onSuccess(String url, String json) {
        dismissLoading();
        // Only the report URL leads to the success toast and closing with RESULT_OK; any other URL
        // just hides the loading view.
        if (FenraRaUrl.ACCOUNT_REPORT.equals(url)) {
            T.s("举报成功");
            setResult(RESULT_OK);
            finish();
         
        }
    }

    @Override
    public void onFailure(String url, BaseResult result) {
        dismissLoading();
    }

}
