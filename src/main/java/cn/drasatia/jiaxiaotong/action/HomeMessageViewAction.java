/*
 * Runs the home message list: it reads the current user's messages from the local jxt_msg table in
 * pages of ten, highest id first, and shows them in a ListView with a pull-down header that
 * reloads and a footer that loads older rows. Queries run on a background thread, and their
 * results are applied on the UI thread under a lock on the adapter, which shares its row list with
 * the outer class. The right nav button shows a selection bar that changes what a row tap does: it
 * opens a detail page, or it checks the row for bulk mark-read, mark-unread or delete. initView
 * must run before initData, which sets the refresh listeners and does the first load.
 */
package cn.drasatia.jiaxiaotong.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.drasatia.jiaxiaotong.R;
import cn.drasatia.jiaxiaotong.activity.MainActivity;
import cn.drasatia.jiaxiaotong.activity.WebviewActivity;
import cn.drasatia.jiaxiaotong.bean.MessageBean;
import cn.drasatia.jiaxiaotong.core.AppConfig;
import cn.drasatia.jiaxiaotong.core.IViewAction;
import cn.drasatia.jiaxiaotong.core.Loading;
import cn.drasatia.jiaxiaotong.core.NativeSevice;
import cn.drasatia.jiaxiaotong.db.SqliteDbHelper;

import hdz.android.BaseApplication;
import hdz.android.util.ActivityUtil;
import hdz.android.util.ToastUtil;
import hdz.base.DataMap;
import hdz.base.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the list's scroll listener and as the click listener for the toolbar buttons; the
 * adapter handles row clicks itself.
 */
public class HomeMessageViewAction extends BaseViewAction  implements IViewAction, AbsListView.OnScrollListener, View.OnClickListener {

    /**
     * Header states go from DOWN_REFRESH to RELEASE_REFRESH while dragging, then to REFRESHING on
     * release, and back to DOWN_REFRESH in finishRefresh.
     */
    public static final int DOWN_REFRESH = 1;// 下拉刷新中
    public static final int RELEASE_REFRESH = 2; // 释放完成
    public static final int REFRESHING = 3;// 正在刷新
    private int currentStateHeader = DOWN_REFRESH;

    /**
     * Footer states use values that differ from the header states; LOAD_MORE_ING keeps a second
     * load from starting while one is pending.
     */
    public static final int LOAD_MORE = 4; //加载更多
    public static final int LOAD_MORE_ING = 5;//正在加载更多中...
    public int currentStateFooter = LOAD_MORE;
    private ViewGroup head1View;
    private ViewGroup head2View;
    ListView listView;
    EditText editText;

    private View footerView;
    private View headerView;
    private int footerViewHeight;
    private int headerViewHeight;

    /**
     * Every message hides the loading bar, whatever its what value; cases 0 to 2 add nothing
     * beyond that.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            HomeMessageViewAction.this.loading.hiddenLoadingProgressBar();
            switch (msg.what) {
                case 0:
                    //默认成功操作
                    break;
                case 1:
                    //默认失败操作
                    break;
                case 2:
                    //默认操作
                    break;
            }
        }
    };

    private Activity theActivity;
    private MyAdapter adapter;

    public HomeMessageViewAction(Context context, Activity activity, Loading loading) {
        super(context, activity, loading);
    }

    @Override
    public void onNavLeftBtnClick(View v) {
        this.reloadDatas();
    }

    /**
     * Must run before initData, because initData sets the adapter on the listView found here.
     */
    public void initView(View v) {
        // The refresh drawable on the left nav button matches onNavLeftBtnClick, which reloads the
        // list.
        this.rootView = View.inflate(this.context, R.layout.msg_home_view, null);
        this.initBaseView(theActivity, this.rootView);
        Drawable drawableRefresh = this.context.getDrawable(R.drawable.refresh_default);
        this.nav_left_ll.setBackground(drawableRefresh);
        this.setViewVisible(this.nav_left_ll, true);
        this.setViewVisible(this.nav_right_ll, true);
        head1View = (ViewGroup) this.rootView.findViewById(R.id.head1);
        head2View = (ViewGroup) this.rootView.findViewById(R.id.head2);
        listView = (ListView) this.rootView.findViewById(R.id.message_list_view);
        editText = (EditText) head1View.findViewById(R.id.search_src_text);
        // Buttons missing from the layout are skipped by setButtonOnClickListener, so these ids
        // need not all be present.
        this.setButtonOnClickListener(this.rootView, R.id.btn_search);
        this.setButtonOnClickListener(this.rootView, R.id.btn_select);
        this.setButtonOnClickListener(this.rootView, R.id.btn_setread);
        this.setButtonOnClickListener(this.rootView, R.id.btn_setread0);
        this.setButtonOnClickListener(this.rootView, R.id.btn_delete);
        // The touch listener drives the pull-to-refresh header; see onListViewTouchEvent.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onListViewTouchEvent(v, event);
            }
        });
        // Header and footer views are added here, before initData sets the adapter.
        this.initHeaderView();//初始化头布局
        this.initFooterView();//初始化脚布局
        listView.setOnScrollListener(this);
        listView.setDivider(new ColorDrawable(Color.rgb(200, 200, 200)));
        listView.setDividerHeight(1);

    }

    private void setButtonOnClickListener(View v, int viewId) {
        View v1 = v.findViewById(viewId);
        if (v1 != null) {
            v1.setOnClickListener(this);
        }
    }

    private TextView tvFooter;

    /**
     * 初始化脚布局
     */
    private void initFooterView() {
        // measure(0, 0) passes UNSPECIFIED specs, so the footer reports its natural height. A top
        // padding of minus that height then pushes it fully out of sight until a load shows it.
        footerView = View.inflate(BaseApplication.getContext(), R.layout.message_list_footer, null);
        tvFooter = (TextView) footerView.findViewById(R.id.tv_footer);
        footerView.measure(0, 0);
        footerViewHeight = footerView.getMeasuredHeight();
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        listView.addFooterView(footerView);
    }

    private TextView tvStateHeader;

    /**
     * 初始化头布局
     */
    private void initHeaderView() {
        // Hidden the same way as the footer. The measured height is the base for the drag math: a
        // fully hidden header has top padding -headerViewHeight, and a fully shown one has 0.
        headerView = View.inflate(BaseApplication.getContext(), R.layout.message_list_header, null);
        tvStateHeader = (TextView) headerView.findViewById(R.id.tv_state_header);
        headerView.measure(0, 0);
        headerViewHeight = headerView.getMeasuredHeight();
        headerView.setPadding(0, -headerViewHeight, 0, 0);
        listView.addHeaderView(headerView);
    }

    private String searchText;

    /**
     * Handles the search, select-all, mark-read, mark-unread and delete buttons. Every branch that
     * changes the database reloads the list from it rather than editing rows in place.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_search) {
            // The search text is kept so that both reloadDatas and loadMoreDatas filter on it
            // until the next search.
            searchText = editText.getText().toString();
            this.reloadDatas();
        } else if (viewId == R.id.btn_select) {
            CheckBox cbTemp = (CheckBox) head2View.findViewById(R.id.btn_select);
            if (cbTemp == null) {
                return;
            }
            // Copies the select-all checkbox state onto every loaded row, not only the visible
            // ones.
            boolean isChecked = cbTemp.isChecked();
            for (MessageBean bean : mDatas) {
                bean.setChecked(isChecked);
            }
            adapter.notifyDataSetChanged();
        } else if (viewId == R.id.btn_setread) {
            // try-with-resources closes the helper even when an update fails. An error stops the
            // loop at that row, shows a toast, and the list still reloads.
            try (SqliteDbHelper helper = new SqliteDbHelper(this.theActivity)) {
                for (MessageBean bean : mDatas) {
                    if (bean.getChecked()) {
                        helper.executeSql("update jxt_msg set is_read='1' where id=?", new String[]{bean.getId()});
                    }
                }
            } catch (Exception ex) {
                ToastUtil.showText(this.theActivity, ex.getMessage());
            }
            this.reloadDatas();
        } else if (viewId == R.id.btn_setread0) {
            try (SqliteDbHelper helper = new SqliteDbHelper(this.theActivity)) {
                for (MessageBean bean : mDatas) {
                    if (bean.getChecked()) {
                        helper.executeSql("update jxt_msg set is_read='0' where id=?", new String[]{bean.getId()});
                    }
                }
            } catch (Exception ex) {
                ToastUtil.showText(this.theActivity, ex.getMessage());
            }
            this.reloadDatas();
        } else if (viewId == R.id.btn_delete) {
            // Deleting needs two presses. The first only warns, the second deletes every checked
            // row and sets the count back to 0. Clicks on other buttons in between do not reset
            // the count.
            deleteCount += 1;
            if (deleteCount < 2) {
                ToastUtil.showText(this.theActivity, "需要删除选择的消息么，再按一次删除，将执行删除");
            } else {
                try (SqliteDbHelper helper = new SqliteDbHelper(this.theActivity)) {
                    for (MessageBean bean : mDatas) {
                        if (bean.getChecked()) {
                            helper.executeSql("delete from jxt_msg where id=?", new String[]{bean.getId()});
                        }
                    }
                } catch (Exception ex) {
                    ToastUtil.showText(this.theActivity, ex.getMessage());
                }
                deleteCount = 0;
                this.reloadDatas();
            }
        }
        // Runs after every button, the search included, so the unread total stays in step with the
        // table.
        MainActivity.instance.reCountUnreadMessageNum();
    }

    int deleteCount = 0;

    private int downY;
    private int moveY;

    /**
     * Pull-to-refresh gesture. The header's top padding follows the finger, and the header state
     * decides on release whether to refresh or snap back.
     */
    private boolean onListViewTouchEvent(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //无条件初始化downY
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = (int) event.getY();
                int diff = (moveY - downY);
                // Only a downward drag, with the first row at the top and no refresh running,
                // moves the header.
                if (diff > 0 && listView.getFirstVisiblePosition() == 0 && currentStateHeader != REFRESHING) {
                    // With headerViewHeight 60, a 40px drag gives -20 (still hidden, DOWN_REFRESH)
                    // and a 90px drag gives 30 (fully shown plus slack, RELEASE_REFRESH). Exactly
                    // 0 leaves the state as it was.
                    int paddingTop = -headerViewHeight + diff;
                    if (paddingTop < 0) {
                        this.currentStateHeader = DOWN_REFRESH;
                        //当前状态是 : 下拉刷新
                        tvStateHeader.setText("下拉刷新");
                    } else if (paddingTop > 0) {
                        this.currentStateHeader = RELEASE_REFRESH;
                        //当前状态是 : 释放刷新
                        tvStateHeader.setText("释放刷新");
                    }
                    // The pull is capped at three header heights. With height 60, a 300px drag
                    // gives 240, which is clamped to 180.
                    if (paddingTop > (headerViewHeight * 3)) {
                        headerView.setPadding(0, headerViewHeight * 3, 0, 0);
                    } else {
                        headerView.setPadding(0, paddingTop, 0, 0);
                    }
                    // Consuming the move keeps the list from scrolling while the header is being
                    // pulled.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Released past the threshold, the header stays fully shown until finishRefresh
                // hides it after the reload.
                if (this.currentStateHeader == RELEASE_REFRESH) { // 释放刷新状态
                    this.currentStateHeader = REFRESHING;
                    headerView.setPadding(0, 0, 0, 0);
                    //当前状态修改为刷新中...
                    tvStateHeader.setText("刷新中");
                    if (onRefreshListener != null) {
                        //在重写的方法中完成数据获取
                        onRefreshListener.refresh();
                    }
                } else if (this.currentStateHeader == DOWN_REFRESH) {
                    // Released too early, the header snaps back to hidden without loading.
                    headerView.setPadding(0, -headerViewHeight, 0, 0);
                }
                break;
        }
        // Other events reach the list's own handler, so normal scrolling and row clicks keep
        // working.
        return v.onTouchEvent(event);
    }

    private OnRefreshListener onRefreshListener;

    /**
     * 隐藏headerView内容
     */
    public void finishRefresh() {
        this.loading.hiddenLoadingProgressBar();
        headerView.setPadding(0, -headerViewHeight, 0, 0);
        currentStateHeader = DOWN_REFRESH;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public interface OnRefreshListener {
        void refresh();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:手指触屏拉动
        // OnScrollListener.SCROLL_STATE_FLING:手指做了抛的动作（手指离开屏幕前，用力滑了一下）
        // OnScrollListener.SCROLL_STATE_IDLE:静止
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // getCount includes the header and footer views, so this test is true when the footer
            // row is the last one visible.
            if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
                if (this.currentStateFooter == LOAD_MORE) {
                    this.currentStateFooter = LOAD_MORE_ING;
                    // 显示脚部内容
                    footerView.setPadding(0, 0, 0, 0);
                    // 自动将ListView显示在屏幕上，如果没有设置该属性ListView一直会有一部分布局在屏幕外显示
                    listView.setSelection(listView.getCount());
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.loadMore();
                    }
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private OnLoadMoreListener onLoadMoreListener;

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public interface OnLoadMoreListener {
        void loadMore();
    }

    /**
     * Called on the UI thread at the end of loadMoreDatas; it hides the footer and allows the next
     * load.
     */
    public void finishLoadMore() {
        this.loading.hiddenLoadingProgressBar();
        currentStateFooter = LOAD_MORE;// 设置是上拉加载更多
        footerView.setPadding(0, -footerViewHeight, 0, 0);
    }

    /**
     * Marks the row read in the database, then updates the bean directly instead of reloading, so
     * the list keeps its scroll position.
     */
    public void makeMessageReaded(MessageBean bean) {
        try (SqliteDbHelper helper = new SqliteDbHelper(this.theActivity)) {
            helper.setMessageReaded(bean);
        }
        bean.setIsRead("1");
        adapter.notifyDataSetChanged();
        MainActivity.instance.reCountUnreadMessageNum();
    }

    /**
     * Passes a JSON string to a NativeSevice built on the activity; failures are only printed.
     */
    public void onNative(String jsonString) {
        NativeSevice instanceNativeSevice = new NativeSevice(this.theActivity, null);
        try {
            instanceNativeSevice.nativeInvoke(jsonString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the list with the newest ten matching rows. The query runs on a new thread, and the
     * swap runs on the UI thread.
     */
    public void reloadDatas() {
        this.loading.showLoadingProgressBar();
        new Thread(() -> {
            List<MessageBean> list = new ArrayList<>();
            try (SqliteDbHelper helper = new SqliteDbHelper(this.theActivity)) {
                // The default query has no search filter; the LIKE form below is used only when
                // Function.isValidate accepts searchText.
                String sqlTemp = "select * from jxt_msg where to_user_id =? order by id desc limit 10";
                String[] params = new String[]{AppConfig.user_id};
                if (Function.isValidate(searchText)) {
                    sqlTemp = "select * from jxt_msg where to_user_id =? and msg_content like ? order by id desc limit 10";
                    params = new String[]{AppConfig.user_id, "%" + searchText + "%"};
                }
                List<DataMap> dtResult = helper.getDataList(sqlTemp, params);
                if (dtResult.size() > 0) {
                    for (DataMap dm : dtResult) {
                        MessageBean bean = new MessageBean(dm);
                        list.add(bean);
                        // Rows arrive in descending id order, so after the loop this holds the
                        // smallest id on the page. For ids 50 down to 41 it ends as "41", the
                        // cursor that loadMoreDatas pages from.
                        minReciveTime = bean.getId();
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = "无更新数据";
                    ToastUtil.showText(this.theActivity, "无更新数据");
                }
            } catch (Exception ex) {
                // After a failed query the list is still empty, so the UI step below clears the
                // shown rows.
                ex.printStackTrace();
            }

            this.theActivity.runOnUiThread(() -> {
                // The adapter's list is the same object as mDatas; it is cleared and refilled in
                // one locked step before the header is reset.
                synchronized (adapter) {
                    adapter.mDatas.clear();
                    adapter.mDatas.addAll(list);
                    adapter.notifyDataSetChanged();
                    this.finishRefresh();
                }
            });
        }).start();
    }

    /**
     * Appends the next ten older rows below the current ones, using minReciveTime as a cursor.
     */
    public void loadMoreDatas() {
        this.loading.showLoadingProgressBar();
        new Thread(() -> {
            List<MessageBean> list = new ArrayList<>();
            try (SqliteDbHelper helper = new SqliteDbHelper(this.theActivity)) {
                // id < minReciveTime continues after the last page. With the cursor at "41" this
                // returns ids 40 down to 31, and it moves the cursor to "31".
                String sqlTemp = "select * from jxt_msg where to_user_id =? and id < ? order by id desc limit 10";
                String[] params = new String[]{AppConfig.user_id, minReciveTime};
                if (Function.isValidate(searchText)) {
                    sqlTemp = "select * from jxt_msg where to_user_id =? and id < ? and msg_content like ? order by id desc limit 10";
                    params = new String[]{AppConfig.user_id, minReciveTime, "%" + searchText + "%"};
                }
                List<DataMap> dtResult = helper.getDataList(sqlTemp, params);
                if (dtResult.size() > 0) {
                    for (DataMap dm : dtResult) {
                        MessageBean bean = new MessageBean(dm);
                        list.add(bean);
                        minReciveTime = bean.getId();
                    }
                } else {
                    // When nothing is found, the cursor stays unchanged and nothing is appended,
                    // but the footer is still hidden below.
                    ToastUtil.showText(this.theActivity, "无更多数据");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            this.theActivity.runOnUiThread(()->{
                synchronized (adapter) {
                    adapter.mDatas.addAll(list);
                    adapter.notifyDataSetChanged();
                    this.finishLoadMore();
                }
            });
        }).start();
    }

    /**
     * The single row list shared with the adapter. The button handlers, the queries and the
     * adapter all read and change this same list.
     */
    private List<MessageBean> mDatas = new ArrayList<MessageBean>();
    private String maxReciveTime = "2030-";
    /**
     * Starts at "0" and is set to the smallest loaded id after each non-empty query.
     */
    private String minReciveTime = "0";

    /**
     * Stores the activity that later database helpers, toasts and intents use, binds the adapter,
     * and starts the first load.
     */
    public void initData(Activity activity) {
        this.theActivity = activity;
        adapter = new MyAdapter(activity, mDatas);
        listView.setAdapter(adapter);
        // Both listeners wait one second on the UI thread before querying, so the header or footer
        // stays visible for at least that long.
        this.setOnRefreshListener(new HomeMessageViewAction.OnRefreshListener() {
            @Override
            public void refresh() {
                //延迟1s后重新加载数据
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadDatas();
                    }
                }, 1000);
            }
        });
        this.setOnLoadMoreListener(new HomeMessageViewAction.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                //延迟1s后加载更多数据
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreDatas();
                    }
                }, 1000);
            }
        });

        this.reloadDatas();
    }


    @Override
    public void onNavRightBtnClick(View view) {
        // The selection bar's visibility is the mode flag that getView and the row click handler
        // read.
        if (head2View.getVisibility() == View.VISIBLE) {
            head2View.setVisibility(View.GONE);
        } else {
            head2View.setVisibility(View.VISIBLE);
        }
        // Rebinds the shown rows, so their markers follow the mode.
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds a row's child views, found once when the row is inflated and stored in its tag.
     */
    public static class ViewHolder {
        TextView cb_select;
        TextView titleTv;
        TextView descTv;
        TextView timeTv;
        TextView phoneTv;
    }

    /**
     * Binds MessageBean rows and handles taps on rows. Its list is the outer mDatas, passed in by
     * initData.
     */
    public class MyAdapter extends BaseAdapter implements View.OnClickListener {

        private Context mContext;
        private LayoutInflater mInflater;
        private List<MessageBean> mDatas;

        public MyAdapter(Context context, List<MessageBean> datas) {
            mContext = context;
            mDatas = datas;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; rows have no stable id beyond their index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Read once per bind; it decides whether the row shows the selection marker or the
            // read marker.
            int visibility = head2View.getVisibility();
            ViewHolder viewHolder = null;
            // A click listener and a holder are set up only for newly inflated rows; recycled rows
            // keep both.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.message_list_item,
                        parent, false);
                viewHolder = new ViewHolder();
                viewHolder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
                viewHolder.descTv = (TextView) convertView.findViewById(R.id.descTv);
                viewHolder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
                viewHolder.phoneTv = (TextView) convertView.findViewById(R.id.phoneTv);
                viewHolder.cb_select = (TextView) convertView.findViewById(R.id.cb_select);
                convertView.setOnClickListener(this);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // 根据position获取数据
            MessageBean bean = mDatas.get(position);
            int backColor = Color.rgb(200, 200, 200);
            // An unread row ("0") gets a green read marker; any other value gets grey.
            if (bean.getIsRead().equals("0")) {
                backColor = Color.rgb(0, 255, 0);
            }
            int selectColor = Color.rgb(200, 200, 200);
            if (bean.getChecked()) {
                selectColor = Color.rgb(0, 0, 255);
            }
            viewHolder.titleTv.setText(bean.getId() + "|" + bean.getFromUserId());
            viewHolder.descTv.setText(bean.getMsgContent());
            viewHolder.timeTv.setText(bean.getMsgSendTime() + "/" + bean.getMsgReceiveTime());
            // The read marker and the selection marker are never shown at the same time. Selection
            // mode shows cb_select and hides phoneTv.
            viewHolder.phoneTv.setVisibility((visibility == View.VISIBLE) ? View.GONE : View.VISIBLE);
            viewHolder.phoneTv.setBackgroundColor(backColor);
            viewHolder.cb_select.setVisibility(visibility);
            viewHolder.cb_select.setBackgroundColor(selectColor);
            // 用视图id记录数据位置，供点击时取用
            convertView.setId(position);
            return convertView;
        }

        /**
         * In selection mode, a tap toggles the row's checked flag and recolours only that row.
         * Otherwise it marks the message read and opens its detail page.
         */
        @Override
        public void onClick(View v) {
            int pos = v.getId();
            // Taps on positions outside the current list, such as a stale id after the list
            // shrinks, are ignored.
            if (pos >= 0 && pos < mDatas.size()) {
                MessageBean bean = mDatas.get(pos);
                if (head2View.getVisibility() == View.VISIBLE) {
                    bean.setChecked(!bean.getChecked());
                    int selectIConColor = Color.rgb(200, 200, 200);
                    if (bean.getChecked()) {
                        selectIConColor = Color.rgb(0, 0, 255);
                    }
                    Object obj = v.getTag();
                    if (obj != null && obj instanceof ViewHolder) {
                        ViewHolder temp = (ViewHolder) v.getTag();
                        temp.cb_select.setBackgroundColor(selectIConColor);
                    }
                } else {
                    makeMessageReaded(bean);
                    // Fills the asset HTML template by plain text replacement. Each value is
                    // HTML-encoded before insertion.
                    String htmlString = ActivityUtil.getAssetFileContent(theActivity, "message_detail.html");

                    htmlString = htmlString.replace("${getFromUserId}", TextUtils.htmlEncode(bean.getFromUserId()));
                    htmlString = htmlString.replace("${getMsgSendTime}", TextUtils.htmlEncode(bean.getMsgSendTime()));
                    htmlString = htmlString.replace("${getMsgReceiveTime}", TextUtils.htmlEncode(bean.getMsgReceiveTime()));
                    htmlString = htmlString.replace("${getMsgContent}", TextUtils.htmlEncode(bean.getMsgContent()));

                    htmlString = htmlString.replace("${getMsgUri}", TextUtils.isEmpty(bean.getMsgUri()) ? "" : TextUtils.htmlEncode(bean.getMsgUri()));
                    // The link block is shown only when the message has a URI. Without one, the
                    // placeholder is blank and the block is set to display none.
                    htmlString = htmlString.replace("${display}", TextUtils.isEmpty(bean.getMsgUri()) ? "none" : "block");
                    Intent intent = new Intent(theActivity, WebviewActivity.class);
                    intent.putExtra("url", "file:///android_asset/message_detail.html");
                    intent.putExtra("title", "消息详情");
                    intent.putExtra("html", htmlString);
                    theActivity.startActivity(intent);
                    // Passing 0 for both animations opens the detail page without a transition.
                    theActivity.overridePendingTransition(0, 0);
                }
            }
        }
    }
}
