/*
 * Empty-state panel. Every constructor chains to the three-argument one, which calls init once.
 * init inflates ly_network_error, adds it as a child and keeps its no_data_button TextView in
 * button. setNoDataButtonOnClickListener then hands the click handling for that button to the
 * caller.
 */
package com.cyrotec.god.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotec.god.R;
import com.cyrotec.god.app.tools.ViewSizeUtil;

public class NoDataView extends LinearLayout {

    /**
     * Set by init during construction; setNoDataButtonOnClickListener needs ly_network_error to
     * contain no_data_button, or this is null.
     */
    private TextView button;

    public NoDataView(Context context) {
        this(context, null);
    }

    public NoDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoDataView(Context context, AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View layout = View.inflate(context, R.layout.ly_network_error, null);
        button = (TextView) layout.findViewById(R.id.no_data_button);
        addView(layout);
    }

    /**
     * Builds a similar panel in code: an error image sized from the dp_80 and dp_55 dimensions, a
     * grey caption saying the network request failed, and a "重新加载" (reload) button below it with a
     * rounded selector background.
     */
    private void initView(Context context) {
//网络请求失败
        ImageView ImgNet = new ImageView(context);
        LinearLayout.LayoutParams ImgNetParam = new LinearLayout.LayoutParams(ViewSizeUtil.getDimen(context, R.dimen.dp_80),
                ViewSizeUtil.getDimen(context, R.dimen.dp_55));

        ImgNet.setLayoutParams(ImgNetParam);
        ImgNet.setBackgroundResource(R.drawable.icon_no_data_error);

        LinearLayout.LayoutParams netWordsParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView netWord = new TextView(context);
        netWord.setLayoutParams(netWordsParam);
        netWordsParam.topMargin = ViewSizeUtil.getDimen(context, R.dimen.dp_3);
        netWord.setText("网络请求失败");
        // 0xFFBABABA is opaque light grey, shared by the caption and the button text.
        netWord.setTextColor(0xFFBABABA);
        netWord.setTextSize(ViewSizeUtil.getDimen(context, R.dimen.sp_3));

        LinearLayout.LayoutParams newButtonParams = new LinearLayout.LayoutParams(ViewSizeUtil.getDimen(context, R.dimen.dp_86),
                ViewSizeUtil.getDimen(context, R.dimen.dp_30));
        button = new TextView(context);
        button.setLayoutParams(newButtonParams);
        newButtonParams.topMargin = ViewSizeUtil.getDimen(context, R.dimen.dp_10);
        button.setText("重新加载");
        button.setTextColor(0xFFBABABA);
        float buttonSize = getResources().getDimension(R.dimen.sp_5);
        button.setTextSize(ViewSizeUtil.getDimen(context, (int) buttonSize));

        button.setBackgroundResource(R.drawable.round_guide_selector);
        addView(ImgNet);
        addView(netWord);
        addView(button);
    }

    public void setNoDataButtonOnClickListener(OnClickListener onClickListener) {
        button.setOnClickListener(onClickListener);
    }

}
