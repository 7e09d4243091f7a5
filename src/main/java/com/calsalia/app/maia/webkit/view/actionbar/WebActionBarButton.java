/*
 * Draws one header slot either as an image or as a text label with an optional back arrow,
 * depending on the ButtonBean given to setButton. An image string containing "http" is fetched
 * through ImageLoader; any other string is looked up as a mipmap name in the app package. Taps on
 * the label row or on the image call the bean's callback with its action and script.
 */
package com.calsalia.app.maia.webkit.view.actionbar;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalia.app.maia.core.util.ImageLoader;
import com.calsalia.app.maia.webkit.ButtonBean;
import com.calsalia.app.maia.webkit.R;

import java.lang.reflect.Field;

public class WebActionBarButton extends FrameLayout {

    private LinearLayout nameLL;
    private ImageView nameDrawable;
    private TextView nameTv;
    private ImageView imgIv;

    /**
     * Bean read by the child click listeners; it stays null until setButton receives a non-null
     * bean.
     */
    private ButtonBean button;

    public WebActionBarButton(@NonNull Context context) {
        this(context, null);
    }

    public WebActionBarButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebActionBarButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Passing this as root attaches the layout and returns this view, so the lookups below
        // search the new children.
        View inflate = LayoutInflater.from(context).inflate(R.layout.maia_webkit_layout_web_action_bar_button, this);
        nameLL = inflate.findViewById(R.id.web_action_bar_button_name_layout);
        nameDrawable = inflate.findViewById(R.id.web_action_bar_button_text_left_drawable);
        nameTv = inflate.findViewById(R.id.web_action_bar_button_name);
        imgIv = inflate.findViewById(R.id.web_action_bar_button_img);

        // The label row and the image handle their own clicks, so taps on them are consumed here
        // and do not reach a listener set on this frame.
        nameLL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (button != null) {
                    ButtonBean.onBtnClickListener onBtnClickListener = button.getOnBtnClickListener();
                    if (onBtnClickListener != null) {
                        onBtnClickListener.onClick(button.getAction(), button.getJs());

                    }
                }
            }
        });
        imgIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (button != null) {
                    ButtonBean.onBtnClickListener onBtnClickListener = button.getOnBtnClickListener();
                    if (onBtnClickListener != null) {
                        onBtnClickListener.onClick(button.getAction(), button.getJs());

                    }
                }
            }
        });
    }


    public void setButton(ButtonBean button) {
        if (button == null){
            nameLL.setVisibility(GONE);
            imgIv.setVisibility(GONE);
            return;
        }
        this.button = button;
        String image = button.getImage();
        String title = button.getTitle();
        // A non-empty image wins over the title. The label row is shown only when there is no
        // image and the title is non-empty; otherwise both parts are hidden.
        if (!TextUtils.isEmpty(image)) {
            nameLL.setVisibility(GONE);
            imgIv.setVisibility(VISIBLE);
            loadImage(image);
        } else {
            imgIv.setVisibility(GONE);
            if (!TextUtils.isEmpty(title)) {
                nameLL.setVisibility(VISIBLE);
                imgIv.setVisibility(GONE);
                nameTv.setVisibility(VISIBLE);
                nameTv.setText(title);
                // Back-type actions ("back" and "backclose") get a leading arrow; a backRes of 0
                // falls back to the bundled light back icon.
                if ("backclose".equals(button.getAction())||"back".equals(button.getAction())) {
                    nameDrawable.setVisibility(VISIBLE);
                    nameDrawable.setImageResource(button.getBackRes()==0? R.mipmap.maia_webkit_icon_back_light : button.getBackRes());
                } else {
                    nameDrawable.setVisibility(GONE);
                }
            } else {
                nameLL.setVisibility(GONE);
            }
        }
    }

    public void setTextColor(@ColorInt int textColor) {
        // A value of 0 is treated as "no color given" and leaves the current text color in place.
        if (textColor != 0) {
            nameTv.setTextColor(textColor);
        }
    }

    /**
     * Returns -1 for an empty name; otherwise returns the id from getIdentifier, which is 0 when
     * the app package has no mipmap of that name.
     */
    private int getResource(String drawableName) {
        if (TextUtils.isEmpty(drawableName)) {
            return -1;
        }

        Context ctx = getContext();
        return getResources().getIdentifier(drawableName, "mipmap", ctx.getApplicationInfo().packageName);
    }

    /**
     * Reads the static field of R.mipmap with that name, so the argument passed to getInt is
     * ignored; an unknown name or a failed access gives 0.
     */
    public int getResourceByReflect(String drawableName) {
        Class drawable = R.mipmap.class;
        Field field = null;
        int r_id;
        try {
            field = drawable.getField(drawableName);
            r_id = field.getInt(drawableName);
        } catch (NoSuchFieldException e) {
            r_id = 0;
        } catch (IllegalAccessException e) {
            r_id = 0;
        }
        return r_id;
    }

    private void loadImage(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // Any string containing "http" is treated as a URL; a plain name such as "icon_share" is
        // resolved through getResource instead.
        if (imageUrl.contains("http")){
            ImageLoader.getInstance().showImage(getContext(), imgIv, imageUrl);
        }else{
            int res = getResource(imageUrl);
            imgIv.setImageResource(res);
        }
    }
}
