/*
 * Shows the current robot's photos as a list with pinned headers, grouped by local calendar day,
 * with two thumbnails per row. loadData requests one page of 20 photos for the current user and
 * robot. loadDataSuccess then either rebuilds the day groups with splitDatas on pull-down or
 * extends them with appendDatas on scroll-up, and asks the base class to refresh the adapter. The
 * datas list is the shared state: the inner adapter reads it directly for sections, rows and
 * headers, and the photo viewer receives it on click. Robot change, unbind, new-photo and delete
 * broadcasts each call refreshData.
 */
package com.cyrotec.god.controller.uiframe;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyrotec.god.R;
import com.cyrotec.god.app.PinnedListViewFragment;
import com.cyrotec.god.app.ViewHolder;
import com.cyrotec.god.app.network.IRequest;
import com.cyrotec.god.app.network.OnNetworkCompleteListener;
import com.cyrotec.god.app.network.ServerApi;
import com.cyrotec.god.app.tools.ToastUtils;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.controller.uiframe.photos.ImageViewUI;
import com.cyrotec.god.model.MyRobotPhotos;
import com.cyrotec.god.model.RobotPhoto;
import com.cyrotec.god.model.httpResult.RobotPhotoListResult;
import com.handmark.pulltorefresh.library.SectionedBaseAdapter;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class FragmentPhotos extends PinnedListViewFragment {


    int mLastPosition;
    /**
     * Highest page already merged into datas. It starts at 1, is reset on pull-down, and advances
     * only after a non-empty scroll-up page, so loadData asks for currentPageNum + 1 when
     * scrolling.
     */
    private int currentPageNum = 1;
    private int pageSize = 20;
    /**
     * One entry per local day, in the order the photos arrive. Each entry holds its photos, a date
     * equal to the following local midnight, and the header text. The adapter reads this list
     * directly, so any change to it must be followed by adapterNotify, as loadDataSuccess does.
     */
    private List<MyRobotPhotos> datas = new ArrayList<MyRobotPhotos>();

    @Override
    protected void onVisible() {
        super.onVisible();
        // Re-applies the gallery title and hides the left title button every time the tab is
        // shown, not only on first load.
        initTitle();
    }


    private void initTitle() {
        setText(R.id.tv_base_title, "图库");
        setVisible(R.id.base_title_left_container, false);
    }

    @Override
    protected void onFirstVisibleLoad() {
        super.onFirstVisibleLoad();
        // The broadcast handlers are registered only on the first visible load, not on each
        // onVisible call.
        registerReceiver();

    }

    private void registerReceiver() {
        // Maps each broadcast action to a handler; all four handlers call refreshData.
        Map<String, BCHandler> handlers = new HashMap<String, BCHandler>();
        handlers.put("com.cyrotec.user.change_robot", new BCHandler() {
            @Override
            public void handle(Intent intent) {
                refreshData();
            }
        });
        handlers.put("com.cyrotec.user.unbind_robot", new BCHandler() {
            @Override
            public void handle(Intent intent) {
                refreshData();
            }
        });
        handlers.put("com.cyrotec.receive_robot_photo_msg", new BCHandler() {
            @Override
            public void handle(Intent intent) {
                refreshData();
            }
        });
        handlers.put("com.cyrotec.user.del_robot_photo", new BCHandler() {

            @Override
            public void handle(Intent intent) {
                refreshData();
            }
        });
        registerBCHandler(handlers);
    }

    /**
     * Merges a later page into the existing groups. It continues from the last group, so photos of
     * one day that straddle a page break join that group instead of opening a second header for
     * the same day. With no groups yet, it falls back to a full splitDatas.
     */
    private void appendDatas(List<RobotPhoto> photoList) {
        MyRobotPhotos myPhoto = null;
        if (datas != null && datas.size() > 0) {
            myPhoto = datas.get(datas.size() - 1);
        }
        if (myPhoto != null) {
            // The last group's date is the local midnight after its day, so the day boundary
            // carries across pages.
            long myPhotoDate = myPhoto.date.getTime();
            String dateStr = null;
            for (RobotPhoto photo : photoList) {
                Date date = photo.getCreateDate();
                long time = date.getTime();
                // A photo at least a day before the current boundary starts a new group. Anything
                // later, including a newer photo out of order, joins the current group, so the
                // grouping relies on photos arriving newest first.
                if (myPhotoDate - time >= millisecondsAday) {
                    // Floors the time to local midnight and adds a day. With a day of 86,400,000
                    // ms, suppose time plus the zone offset equals 3 days plus 36,000,000 ms
                    // (10:00 local). The remainder is then 36,000,000, so time minus it is that
                    // day's local midnight, and adding a day gives the next local midnight.
                    myPhotoDate = (time - (time + TimeZone.getDefault().getOffset(time)) % millisecondsAday) + millisecondsAday; // 按本地时区的日期分组
                    myPhoto = new MyRobotPhotos();
                    myPhoto.date = new Date(myPhotoDate);
                    myPhoto.photos.add(photo);
                    // Formats the day's own midnight, one day before the boundary, as month-day
                    // and weekday for the section header.
                    dateStr = (String) DateFormat.format("MM-dd EEEE", myPhotoDate - millisecondsAday);
                    myPhoto.dateStr = dateStr;
                    datas.add(myPhoto);
                } else {
                    if (myPhoto != null) {
                        myPhoto.photos.add(photo);
                    }
                }
            }
        } else {
            splitDatas(photoList);
        }
    }

    /**
     * 按日期分组数据源
     */
    private void splitDatas(List<RobotPhoto> photoList) {
        // Rebuilds the groups from scratch. The list is cleared first, so a pull-down result
        // replaces everything shown before.
        if (datas != null) {
            datas.clear();
        }
        MyRobotPhotos myPhoto = null;
        long myPhotoDate = 0l;
        String dateStr = null;
        for (RobotPhoto photo : photoList) {
            Date date = photo.getCreateDate();
            long time = date.getTime();
            if (myPhotoDate == 0l) {
                // Sets the boundary exactly one day after the first photo, so the check below is
                // true and that photo opens the first group.
                myPhotoDate = time + millisecondsAday; // 初始化myPhotoDate的值
            }
            // Uses the same day rule as appendDatas: input sorted newest first yields one group
            // per local day.
            if (myPhotoDate - time >= millisecondsAday) {
                myPhotoDate = (time - (time + TimeZone.getDefault().getOffset(time)) % millisecondsAday) + millisecondsAday; // 按本地时区的日期分组
                myPhoto = new MyRobotPhotos();
                myPhoto.date = new Date(myPhotoDate);
                dateStr = (String) DateFormat.format("MM-dd EEEE", myPhotoDate - millisecondsAday);
                myPhoto.dateStr = dateStr;
                myPhoto.photos.add(photo);
                datas.add(myPhoto);
            } else {
                if (myPhoto != null) {
                    myPhoto.photos.add(photo);
                }
            }
        }
    }

    @Override
    protected void onListLastItemVisible(int listDiectionTop) {
        super.onListLastItemVisible(listDiectionTop);
    }

    @Override protected void loadDataSuccess(int flag, IRequest<?> request) {
        super.loadDataSuccess(flag, request);
        // Stays true only when a non-empty page arrived, and is passed to adapterNotify at the
        // end.
        boolean isAutoScroll = true;
        // A null request comes from loadData when the user has no current robot, and it empties
        // the list.
        if (null != request) {
            RobotPhotoListResult robotPhotoListResult = (RobotPhotoListResult)request.getResponseObject();
            // A missing or empty list is treated as no data rather than as an error.
            if(robotPhotoListResult.getList() != null && robotPhotoListResult.getList().size() > 0) {
                switch (flag) {
                    case DOWN: // 网络
                        // Pull-down restarts paging at page 1 and replaces all groups.
                        currentPageNum = 1;
                        mLastPosition = 0;
                        splitDatas(robotPhotoListResult.getList());
                        break;
                    case UP: // 滚动
                        // Advanced only here, once the page is known to hold photos. For example,
                        // after a pull-down the counter is 1 and loadData asked for page 2; it now
                        // becomes 2, so the next scroll asks for page 3.
                        currentPageNum++; //当前是第几页
                        appendDatas(robotPhotoListResult.getList());
                        break;
                }
            } else {
                // An empty pull-down clears the groups and shows an empty-state toast. An empty
                // scroll-up keeps what is shown and leaves the page number unchanged, so the next
                // scroll asks for the same page again.
                if (flag == DOWN && datas != null) {
                    datas.clear();
                    ToastUtils.getInstance().showToast(getContext(),"暂无照片");
                }
                isAutoScroll = false;
            }
        } else {
            if (datas != null) {
                datas.clear();
            }
        }
        // Runs in every branch, so the adapter always sees the updated datas.
        adapterNotify(isAutoScroll);
    }

    @Override protected void loadDataFailed(int flag) {
        super.loadDataFailed(flag);
    }
    
    @Override protected void loadData(int flag) {
        // Without a current robot there is nothing to fetch; going through the success path with a
        // null request clears the list.
        if(UserUtil.getCurrentUser().getCurrentRobot() == null){
            loadDataSuccess(flag,null);
        }else{
            // Pull-down always asks for page 1. Scroll-up asks for currentPageNum + 1 without
            // changing the counter, which loadDataSuccess advances only when that page returns
            // photos.
            if(flag == DOWN){
                currentPageNum = 1;
            }
            RequestParams requestParams = new RequestParams();
            requestParams.add("userId",UserUtil.getCurrentUser().getId());
            requestParams.add("pageNum", flag == DOWN ? currentPageNum + "" : currentPageNum + 1 + "");
            requestParams.add("pageSize",pageSize + "");
            requestParams.add("onlyId",UserUtil.getCurrentUser().getCurrentRobot().getOnlyId());

            ServerApi.getRobotPhotos(getContext(), requestParams, new OnNetworkCompleteListener<RobotPhotoListResult>() {
                @Override
                public void onNetworkCompleteSuccess(IRequest<RobotPhotoListResult> iRequest, String resultString) {
                    loadDataSuccess(flag,iRequest);
                }

                @Override
                public void onNetworkCompleteFailed(IRequest<RobotPhotoListResult> iRequest, String resultString) {
                    // A failure leaves datas and currentPageNum untouched; only the base class
                    // handles it.
                    loadDataFailed(flag);
                }
            });
        }
    }

    /** 时间毫秒数：一天 */
    private static final long millisecondsAday = 60 * 60 * 24 * 1000;

    @Override protected BaseAdapter getAdapter() {
        // A new adapter is made on each call. It keeps no state of its own and reads the
        // fragment's datas.
        return new MyAdapter();
    }

    /**
     * Sectioned adapter with one section per day group and one row per pair of photos. getItem
     * returns null and getItemId returns 0, so rows carry no item objects or ids; clicks are wired
     * per image instead.
     */
    class MyAdapter extends SectionedBaseAdapter {
        @Override
        public Object getItem(int section, int position) {
            return null;
        }

        @Override
        public long getItemId(int section, int position) {
            return 0;
        }

        @Override
        public int getSectionCount() {
            return datas.size();
        }

        @Override
        public int getCountForSection(int section) {
            MyRobotPhotos myPhotos = datas.get(section);
            List<RobotPhoto> photos = myPhotos.photos;
            if (photos == null) return 0;
            int size = photos.size();
            // Each row holds two photos, so the count is half the photos rounded up: 5 photos give
            // 2 + 1 = 3 rows, and 4 give 2.
            return size % 2 == 0 ? size / 2 : (size / 2 + 1);
        }

        @Override
        public View getItemView(final int section, final int position, View convertView,
                ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Reuses a recycled row and its ViewHolder from the tag; only new rows are inflated.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_photos_fg, null);
                viewHolder = new ViewHolder(convertView, getContext());
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            MyRobotPhotos myPhotos = datas.get(section);
            List<RobotPhoto> photos = myPhotos.photos;

            // Row position p shows photos 2p and 2p + 1 of its section. The left slot always has a
            // photo because getCountForSection rounds up.
            RobotPhoto photo1 = photos.get(position * 2);
            viewHolder.setImageUrl(R.id.iv_item01, photo1.getUrl());
            viewHolder.setOnClickListener(R.id.iv_item01, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    onItemClick(section, position * 2);
                }
            });
            // An odd count leaves the last row with one photo, so the right slot is hidden there.
            // It is made visible again here because a recycled row may have hidden it.
            if (position * 2 + 1 < photos.size()) {
                viewHolder.setVisible(R.id.iv_item02, true);
                RobotPhoto photo2 = photos.get(position * 2 + 1);
                viewHolder.setImageUrl(R.id.iv_item02, photo2.getUrl());
                viewHolder.setOnClickListener(R.id.iv_item02, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        onItemClick(section, position * 2 + 1);
                    }
                });
            } else {
                viewHolder.setInVisible(R.id.iv_item02);
            }
            return convertView;
        }

        private void onItemClick(int section, int pos) {
            // Passes the whole group list together with the section and the index within that
            // section, not a flat position.
            ImageViewUI.startImageViewUI(getContext(), datas, section, pos);
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_photos_fg_section, null);
                viewHolder = new ViewHolder(convertView, getContext());
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            MyRobotPhotos myPhotos = datas.get(section);
            // The header text is the month-day and weekday string built while grouping.
            viewHolder.setText(R.id.section_title, myPhotos.dateStr);
            return convertView;
        }
    }
}
