/*
 * Inflates view_title_bar into this horizontal LinearLayout and styles it from the TitleBarView
 * XML attributes. These set the title text and colour, the background colour, the back and menu
 * icons, and whether each button shows. Clicks on the two buttons go to an
 * OnTitleBarClickListener, which can be set or replaced at any time after construction.
 */
package cn.galvitra.plauncher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.galvitra.plauncher.R;

/**
 * 标题栏：返回按钮、标题和菜单按钮，外观由 TitleBarView 属性设置。
 */
public class TitleBarView extends LinearLayout {

    public interface OnTitleBarClickListener {
        void onBackClick();

        void onMenuClick();
    }

    private OnTitleBarClickListener listener;

    public TitleBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // attachToRoot true adds the inflated views to this layout, so the findViewById calls
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);

        ImageButton backButton = findViewById(R.id.btn_back);
        ImageButton menuButton = findViewById(R.id.btn_menu);
        TextView titleView = findViewById(R.id.tv_title);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView);
        titleView.setText(a.getString(R.styleable.TitleBarView_titleText));
        // Colour attributes are applied only when given; otherwise the layout's own text colour
        // and background stay.
        if (a.hasValue(R.styleable.TitleBarView_titleTextColor)) {
            titleView.setTextColor(a.getColor(R.styleable.TitleBarView_titleTextColor, 0));
        }
        if (a.hasValue(R.styleable.TitleBarView_backgroundColor)) {
            setBackgroundColor(a.getColor(R.styleable.TitleBarView_backgroundColor, 0));
        }
        // A missing icon attribute gives null and keeps whatever icon the inflated layout sets.
        Drawable backIcon = a.getDrawable(R.styleable.TitleBarView_backIcon);
        if (backIcon != null) {
            backButton.setImageDrawable(backIcon);
        }
        Drawable menuIcon = a.getDrawable(R.styleable.TitleBarView_menuIcon);
        if (menuIcon != null) {
            menuButton.setImageDrawable(menuIcon);
        }
        // Each button shows unless its attribute is set to false; GONE also frees the button's
        // space for the title.
        backButton.setVisibility(a.getBoolean(R.styleable.TitleBarView_showBackButton, true) ? VISIBLE : GONE);
        menuButton.setVisibility(a.getBoolean(R.styleable.TitleBarView_showMenuButton, true) ? VISIBLE : GONE);
        // The TypedArray goes back to the shared pool here, so it must not be read after this
        // line.
        a.recycle();

        // The listener is read at click time, so one set after construction still receives clicks;
        // with none set, taps do nothing.
        backButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBackClick();
            }
        });
        menuButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMenuClick();
            }
        });
    }

    public void setOnTitleBarClickListener(OnTitleBarClickListener listener) {
        this.listener = listener;
    }
}
