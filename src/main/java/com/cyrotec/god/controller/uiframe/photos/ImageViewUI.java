/*
 * Full-screen pager over robot photos that arrive grouped into dated sections, with a title
 * showing the section's date and the photo's position within that section. onCreate flattens the
 * sections into one list for the pager and turns the starting section and index into a flat
 * position; each page change turns the flat position back into a section and index. The right
 * title button opens a popup that can share the photo to the WeChat timeline, save the cached
 * file, or delete the photo on the server. sPhotoList and sMyPhotoList hold the same RobotPhoto
 * objects, so a delete has to remove the photo from both.
 */
package com.cyrotec.god.controller.uiframe.photos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrotec.god.R;
import com.cyrotec.god.app.BaseActivity;
import com.cyrotec.god.app.ErmuApplication;
import com.cyrotec.god.app.ViewHolder;
import com.cyrotec.god.app.network.IRequest;
import com.cyrotec.god.app.network.OnNetworkCompleteListener;
import com.cyrotec.god.app.network.ServerApi;
import com.cyrotec.god.app.tools.FileUtils;
import com.cyrotec.god.app.tools.ImageUtil;
import com.cyrotec.god.app.tools.RequestEncryptUtil;
import com.cyrotec.god.app.tools.ToastUtils;
import com.cyrotec.god.model.MyRobotPhotos;
import com.cyrotec.god.model.RobotPhoto;
import com.cyrotec.god.model.httpResult.BaseResult;
import com.cyrotec.god.view.HackyViewPager;
import com.cyrotec.god.view.popups.BaseDialog;
import com.cyrotec.god.view.popups.ConfirmDialog;
import com.cyrotec.god.view.popups.DialogUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片显示界面
 */
public class ImageViewUI extends BaseActivity {

    ViewPager vpager;

    MyPageAdapter pageAdapter;

    /**
     * Position of the shown photo in the flat sPhotoList; the popup's share, save and delete
     * actions all read this index.
     */
    private int picindex;

    private TitleViews mTitleViews;

    /**
     * All sections' photos joined in section order; this is the pager's data source.
     */
    private List<RobotPhoto> sPhotoList;

    /**
     * Sections as passed in the intent, each holding a dateStr and its own photos list.
     */
    private List<MyRobotPhotos> sMyPhotoList;

    private LayoutInflater mInflater;

    //当前section中的图片index
    private int indexForSection;

    //当前section下标
    private int section;


    /**
     * The list travels as a Serializable extra, so the list and its items must be serializable.
     * position is the index within the given section, not a flat index.
     */
    public static void startImageViewUI(Context context, List<MyRobotPhotos> photoList, int section, int position) {
        Intent i = new Intent(context, ImageViewUI.class);
        i.putExtra("datas", (Serializable) photoList);
        i.putExtra("picindex", position);
        i.putExtra("picsection", section);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cv_imageview_ui);
        mInflater = LayoutInflater.from(this);
        setText(R.id.tv_base_title_right, "更多");
        //修改标题栏背景颜色为黑色
        setBackgroundColor(R.id.title_container, Color.BLACK);
        setBackgroundColor(R.id.status_bar_view, Color.BLACK);
        // The starting index counts from the start of its section; it is converted to a flat index
        // below.
        indexForSection = getIntent().getIntExtra("picindex", 0);
        section = getIntent().getIntExtra("picsection", 0);
        sMyPhotoList = (List<MyRobotPhotos>) getIntent().getSerializableExtra("datas");
        sPhotoList = new ArrayList<>();
        if (sMyPhotoList != null) {
            // Flattening example: sections of sizes 3 and 2 give a 5-item list, with the second
            // section at positions 3 and 4.
            for (MyRobotPhotos myPhotos : sMyPhotoList) {
                List<RobotPhoto> photos = myPhotos.photos;
                sPhotoList.addAll(photos);
            }
        }

        // With no photos at all (no extra, or every section empty), the screen closes before the
        // pager is built.
        if (sPhotoList == null || sPhotoList.size() == 0) {
            ToastUtils.getInstance().showToast(this, "没有可供显示的图片");
            this.finish();
            return;
        }
        vpager = (HackyViewPager) findViewById(R.id.viewpager);
        pageAdapter = new MyPageAdapter();
        vpager.setAdapter(pageAdapter);
        vpager.setOnPageChangeListener(new GuidePageChangeListener());
        // Flat position is the index within the section plus the sizes of all earlier sections.
        // For sizes 3 and 2, section 1 index 1 gives 1 + 3 = 4.
        picindex = indexForSection;
        for (int i = 0; i < section; i++) {
            picindex += sMyPhotoList.get(i).photos.size();
        }
        // Guarded because mTitleViews is set only once initTitle has been called.
        if (mTitleViews != null) {
            mTitleViews.mBaseTopTitle.setText(sMyPhotoList.get(section).dateStr);
            // The counter is 1-based and shows a position out of the section's size, e.g. "2/2"
            // for index 1 in a two-photo section.
            mTitleViews.mBaseBottomTitle.setText((indexForSection + 1) + "/" + sMyPhotoList.get(section).photos.size());
        }
        vpager.setCurrentItem(picindex);

    }

    @Override
    protected void initTitle(TitleViews titleViews) {
        // Kept for the title updates made in onCreate, onPageSelected and the delete callback.
        this.mTitleViews = titleViews;
    }

    @Override
    public void findViews() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With the lists cleared, the adapter's getCount returns 0 from here on.
        sMyPhotoList = null;
        sPhotoList = null;
    }

    @Override
    protected void onFastClick(View v) {
        switch (v.getId()) {
            case R.id.base_title_left_container:
                this.finish();
                break;
            case R.id.base_title_right_container:
                // A new popup is built on each tap, and its actions read picindex at click time,
                // so they act on the photo currently shown.
                PhotoActionPopup pp = new PhotoActionPopup(this);
                pp.show();
                break;
            default:
                break;
        }
    }

    /**
     * Action popup for the current photo; its buttons are wired in beforeShow.
     */
    class PhotoActionPopup extends BaseDialog implements View.OnClickListener {

        private IWXAPI wxApi;

        private String mShareTitle;

        private String mShareContent;

        private String mShareImageUrl;//分享图片路径

        private String mShareTargetUrl;//分享链接地址

        public void setmShareTitle(String mShareTitle) {
            this.mShareTitle = mShareTitle;
        }

        public void setmShareContent(String mShareContent) {
            this.mShareContent = mShareContent;
        }

        public void setmShareTargetUrl(String mShareTargetUrl) {
            this.mShareTargetUrl = mShareTargetUrl;
        }

        public PhotoActionPopup(BaseActivity context) {
            super(context);
        }

        public void setmShareImageUrl(String url) {
            this.mShareImageUrl = url;
        }


        @Override
        public int getLayoutId() {
            return R.layout.cv_photo_action_pp;
        }


        @Override
        public void beforeShow() {
            // All four buttons report to this popup's onClick.
            mViewHolder.setOnClickListener(R.id.btn_share, this);
            mViewHolder.setOnClickListener(R.id.btn_save, this);
            mViewHolder.setOnClickListener(R.id.btn_del, this);
            mViewHolder.setOnClickListener(R.id.btn_cancel, this);
            // Creates wxApi here, so it exists before any share path calls toShareWX.
            initShareConfig();
        }

        @Override
        public void onClick(View v) {
            // The popup is dismissed before any action runs; cancel falls to the default branch
            // and only dismisses.
            dismiss();
            switch (v.getId()) {
                case R.id.btn_share:

                    // The share fields are filled just before sharing, from the photo at picindex.
                    setmShareImageUrl(sPhotoList.get(picindex).getUrl());
                    setmShareTitle("这是尔朵给我拍的照片哦~");
                    setmShareContent("感谢大家给我点个赞吧~");
                    setmShareTargetUrl("www.share-site.example");
                    shareToWeiXinCircle();
                    break;
                case R.id.btn_save:
                    String imgUrl = sPhotoList.get(picindex).getUrl();
                    // Saving copies the file that the image loader's disk cache holds for this
                    // URL. A false result and a FileNotFoundException both show the failure toast.
                    File file = ImageLoader.getInstance().getDiskCache().get(imgUrl);
                    try {
                        if (ImageUtil.saveFile(file))
                            ToastUtils.getInstance().showToastToBottom("图片已保存至" + FileUtils.File_IMG_SAVE_PATH + " 文件夹中");
                        else
                            ToastUtils.getInstance().showToastToBottom("保存失败");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        ToastUtils.getInstance().showToastToBottom("保存失败");
                    }
                    break;
                case R.id.btn_del:
                    DialogUtil.getInstance().confirm(ImageViewUI.this, "确定要删除这张照片吗？", new ConfirmDialog.OnClickOkListener() {
                        @Override
                        public void onClick() {
                            // The size check keeps picindex a valid index before the photo is
                            // looked up.
                            if (sPhotoList != null && sPhotoList.size() >= picindex + 1) {
                                delRobotPhoto(sPhotoList.get(picindex));
                            }
                        }
                    }).show();

                    break;
                default:
                    break;
            }
        }

        private void initShareConfig() {
            wxApi = WXAPIFactory.createWXAPI(ErmuApplication.getInstance(), "YOUR_WEIXIN_APP_ID");
            wxApi.registerApp("YOUR_WEIXIN_APP_ID");
        }

        private void shareToWeiXinCircle() {
            // The value 2 ends up only in the message's arg1. handleMessage routes on
            // message.what, which the loader thread always sets to 2.
            toWXLoadImage(2);
        }

        private void toWXLoadImage(int whereTag) {
            // The bitmap loads on a separate thread, and the result comes back through handler,
            // which was created on the thread that built the popup.
            new Thread(new WXLoadImageThread(whereTag, mShareImageUrl, handler)).start();
        }

        //将图片调整到适合thumb格式缩略图要求的大小
        private byte[] compressImage(Bitmap image) {

            // Returns null for a null image. Otherwise it encodes at quality 100, and while the
            // result is over 32768 bytes it re-encodes at 100, 90, 80 and so on. For example, an
            // oversized first result leads to one more pass at quality 100, then one at 90.
            byte[] bitmap = null;

            if (image != null) {

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.JPEG, 100,
                        baos);
                // 以质量100压缩,存储到baos中。
                int options = 100;
                while (baos.toByteArray().length > 32768) {
                    // 缩略图必须小于32kb,循环判断如果压缩后图片是否大于32kb,大于继续压缩
                    baos.reset(); // 重置baos即清空baos
                    image.compress(Bitmap.CompressFormat.JPEG, options, // 状态为options,把压缩后的数据存到baos中
                            baos);
                    options -= 10;// 每次都减少10
                }
                bitmap = baos.toByteArray();
            }
            return bitmap;
        }

        /**
         * Message what 2 carries the loaded bitmap, or null if loading failed.
         */
        private Handler handler = new Handler() {
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case 2:
                        toShareWX((Bitmap) message.obj);
                        break;
                }
            }
        };

        /**
         * Checks that WeChat is installed, then watermarks the bitmap and writes it as an
         * 80-quality JPEG to the path from FileUtils.getSaveFile. It then sends an image message
         * to the timeline with that path, plus a thumbnail of at most 32 KB.
         */
        private void toShareWX(Bitmap bitmap) {

            if (!wxApi.isWXAppInstalled()) {
                DialogUtil.getInstance().alter(mContext, "您还没有安装微信").show();
            } else if (bitmap == null) { // 图片没有加载成功
                ToastUtils.getInstance().showToast(mContext, "分享失败");
            } else {
                //添加水印
                Bitmap markedBitmap = addWaterMark(bitmap, "尔朵拍摄", ImageViewUI.this);
                String filePath = FileUtils.getSaveFile();
                File file = new File(filePath);
                // A write failure ends the share, because the message refers to this file path.
                try {
                    FileOutputStream out = new FileOutputStream(file);

                    markedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.getInstance().showToast(mContext, "分享失败");
                    return;
                }
                WXImageObject imgObj = new WXImageObject();
                imgObj.setImagePath(filePath);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                msg.title = mShareTitle;
                msg.description = mShareContent;
                byte[] imageBytes;
                // thumbData is set only when compression returns bytes.
                if ((imageBytes = compressImage(markedBitmap)) != null) {
                    msg.thumbData = imageBytes;
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img"); // transaction字段用于唯一标识一个请求
                req.message = msg;
                // WXSceneTimeline posts to the user's timeline rather than to a chat.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                if (!wxApi.sendReq(req)) {
                    ToastUtils.getInstance().showToast(mContext, "分享失败");
                }
                // Only the watermarked copy is recycled, after the thumbnail has been made from
                // it; the bitmap passed in is not touched.
                if (markedBitmap != null) {
                    markedBitmap.recycle();
                }
            }

        }


        private String buildTransaction(final String type) {
            // Appends the current time in milliseconds to the type, e.g. "img" followed by the
            // millisecond count; a null type gives the bare count.
            return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
        }


        /**
         * Fetches the image at path through mContext.getBitmap with a 150x150 target size. Any
         * exception turns into a null bitmap, so the handler still runs and shows the share
         * failure.
         */
        class WXLoadImageThread implements Runnable {

            private static final int THUMB_SIZE = 150;

            private int whereTag;

            private Handler handler;

            private String path;

            public WXLoadImageThread(int whereTag, String path, Handler handler) {
                this.whereTag = whereTag;
                this.handler = handler;
                this.path = path;
            }

            @Override
            public void run() {
                // obtainMessage ties the message to handler, so sendMessage delivers it on that
                // handler's thread.
                Message message = handler.obtainMessage();
                message.arg1 = whereTag;
                message.what = 2;
                try {
                    message.obj = mContext.getBitmap(path, new ImageSize(THUMB_SIZE, THUMB_SIZE));
                } catch (Exception e) {
                    message.obj = null;
                }

                handler.sendMessage(message);
            }
        }


    }


    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            // Turns a flat position back into a section and index by subtracting section sizes
            // until the position falls inside one. With sizes 3 and 2, flat position 4 passes
            // section 0 (4 - 3 = 1) and lands on section 1, index 1.
            if (mTitleViews == null) {
                return;
            }
            picindex = index;
            for (int i = 0; i < sMyPhotoList.size(); i++) {
                int sizeForSection = sMyPhotoList.get(i).photos.size();
                if (index < sizeForSection) {
                    section = i;
                    break;
                }
                index -= sizeForSection;
            }
            indexForSection = index;

            mTitleViews.mBaseTopTitle.setText(sMyPhotoList.get(section).dateStr);
            mTitleViews.mBaseBottomTitle.setText((indexForSection + 1) + "/" + sMyPhotoList.get(section).photos.size());
        }
    }

    class MyPageAdapter extends PagerAdapter {

        /**
         * Forces a full rebuild on notifyDataSetChanged. The page count is stored, and
         * getItemPosition answers POSITION_NONE that many times, so the pager recreates each
         * existing page instead of keeping views for removed photos.
         */
        private int mChildCount = 0;

        @Override
        public int getCount() {
            return sPhotoList == null ? 0 : sPhotoList.size();
        }


        @Override
        public View instantiateItem(ViewGroup container, int position) {

            // The view is inflated without a parent and added by hand. destroyItem removes the
            // same view, and isViewFromObject depends on that view being the returned key.
            View v = mInflater.inflate(R.layout.item_imageview_ui, null);
            ViewHolder viewHolder = new ViewHolder(v, ImageViewUI.this);
            viewHolder.setImageUrl(R.id.photoview, sPhotoList.get(position).getUrl(), ImageView.ScaleType.FIT_CENTER);
            container.addView(v);
            return v;
        }

        @Override
        public void notifyDataSetChanged() {
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }


    /**
     * Sends the photo's encrypted fields to the server. On success it removes the photo from both
     * lists and adjusts section and indexForSection so the title matches the remaining photos.
     */
    private void delRobotPhoto(final RobotPhoto photo) {
        showLoading();
        RequestParams params = RequestEncryptUtil.encryptToRequestParams(photo);
        ServerApi.delRobotPhoto(this, params, new OnNetworkCompleteListener<BaseResult>() {
            @Override
            public void onNetworkCompleteSuccess(IRequest<BaseResult> result, String resultString) {
                dismissLoading();
                ToastUtils.getInstance().showToast(ImageViewUI.this, "删除成功");
                sPhotoList.remove(photo);
                sMyPhotoList.get(section).photos.remove(photo);
                // If the deleted photo was last in its section, the index steps back one. For
                // example, deleting index 2 of 3 leaves 2 photos and index 1.
                indexForSection = indexForSection < sMyPhotoList.get(section).photos.size() ? indexForSection : indexForSection - 1; // 后一张补到当前位置
                int sizeForSection = sMyPhotoList.get(section).photos.size();
                if (sizeForSection > 0) {
                    mTitleViews.mBaseTopTitle.setText(sMyPhotoList.get(section).dateStr);
                    mTitleViews.mBaseBottomTitle.setText((indexForSection + 1) + "/" + sizeForSection);
                } else {
                    // A section with no photos left is dropped. If no photos remain anywhere,
                    // listeners get the local broadcast and the screen closes.
                    sMyPhotoList.remove(section);
                    indexForSection = 0;
                    if (sPhotoList.size() <= 0) {
                        LocalBroadcastManager.getInstance(ImageViewUI.this).sendBroadcast(new Intent("com.cyrotec.user.del_robot_photo"));
                        pageAdapter.notifyDataSetChanged();
                        ImageViewUI.this.finish();
                        return;
                    }
                    // The next section moves into this slot. If the emptied section was the last
                    // one, the previous section is used, starting from index 0.
                    section = section < sMyPhotoList.size() ? section : section - 1; // 后一组补到当前位置
                    mTitleViews.mBaseTopTitle.setText(sMyPhotoList.get(section).dateStr);
                    mTitleViews.mBaseBottomTitle.setText((indexForSection + 1) + "/" + sMyPhotoList.get(section).photos.size());
                }
                // The refresh comes after the lists change, so getCount and the rebuilt pages see
                // the shorter list.
                pageAdapter.notifyDataSetChanged();
                LocalBroadcastManager.getInstance(ImageViewUI.this).sendBroadcast(new Intent("com.cyrotec.user.del_robot_photo"));
            }

            @Override
            public void onNetworkCompleteFailed(IRequest<BaseResult> result, String resultString) {
                dismissLoading();
                ToastUtils.getInstance().showToast(ImageViewUI.this, "删除失败");
            }
        });

    }


    //增加水印效果

    public Bitmap addWaterMark(Bitmap src, String water, Context context) {
        // Draws on a mutable ARGB_8888 copy, so src is left unchanged. The text is bold, white,
        // size 20 and alpha 100 out of 255, with a dark shadow.
        Bitmap tarBitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        int w = tarBitmap.getWidth();
        int h = tarBitmap.getHeight();
        Canvas canvas = new Canvas(tarBitmap);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textPaint.setTextSize(20);//设置字体大小
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);//设置字体
        textPaint.setColor(Color.WHITE);//设置字体颜色
        textPaint.setShadowLayer(3, 1, 1, context.getResources().getColor(android.R.color.background_dark));
        textPaint.setAlpha(100);//设置字体透明度
        Rect r = new Rect();
        textPaint.getTextBounds(water, 0, water.length(), r);
        // Subtracting the bounds' left and top puts the text's top-left corner, not its baseline,
        // at an inset of 2% of the width from both edges. On a 150-pixel-wide bitmap that inset is
        // 3 pixels.
        canvas.drawText(water, -r.left + (float) (w * 0.02), -r.top + (float) (w * 0.02), textPaint);

        canvas.save();
        canvas.restore();
        return tarBitmap;
    }


}
