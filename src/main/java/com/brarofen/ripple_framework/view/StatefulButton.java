/*
 * A text button that can take a light look from an XML attribute, fans one click out to several
 * listeners, and hands its install-state display to a presenter. The framework only ever sees one
 * listener, a proxy. The proxy is attached when the first listener is added and detached when the
 * last one is removed. A click then reaches every listener in the list.
 */
package com.brarofen.ripple_framework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.StatefulButtonPresenter;

import java.util.ArrayList;
import java.util.List;

public class StatefulButton extends CustomFontTextView {

    private boolean        hadSetText          = false;
    protected boolean      isLightStyle;

    /**
     * This constructor has no attributes to read, so it sets the default background and leaves
     * isLightStyle false.
     */
    public StatefulButton(Context context) {
        super(context);
        setBackgroundResource(R.drawable.jupiter_button_bg);
    }

    public StatefulButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StatefulButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Only the flag changes here; the background and text color set by init stay as they are.
     */
    public void setLightStyle(boolean b) {
        isLightStyle = b;
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.StatefulButton, 0, 0);
        try {
            // If reading the attribute throws, the button falls back to the normal style, and the
            // finally block still recycles the array.
            isLightStyle = array.getBoolean(R.styleable.StatefulButton_lightStyle, false);
        } catch (Exception e) {
            isLightStyle = false;
        } finally {
            array.recycle();
        }

        if (isLightStyle) {
            setBackgroundResource(R.drawable.jupiter_button_bg_light);
            setTextColor(getResources().getColor(R.color.green_primary));
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Only the listener from the previous call is replaced; listeners added through
        // addOnClickListener stay. Passing null removes the previous one and adds nothing.
        removeOnClickListener(lastSetListener);
        addOnClickListener(l);
        lastSetListener = l;
    }

    private List<OnClickListener> clickListeners = new ArrayList<OnClickListener>();
    private OnClickListener       lastSetListener;

    /**
     * Null is ignored, and duplicates are kept: adding the same listener twice makes it run twice
     * per click.
     */
    public synchronized void addOnClickListener(OnClickListener l) {
        if (l != null) {
            if (CollectionUtils.isEmpty(clickListeners)) {
                super.setOnClickListener(clickProxy);
            }
            clickListeners.add(l);
        }
    }

    public synchronized void removeOnClickListener(OnClickListener l) {
        if (l != null) {
            // List.remove drops one occurrence, so a listener added twice still runs once.
            clickListeners.remove(l);
            if (CollectionUtils.isEmpty(clickListeners)) {
                super.setOnClickListener(null);
            }
        }
    }

    // Forwards a click to every registered listener, iterating over a copy of the list.
    private OnClickListener clickProxy =new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The loop walks a copy so that listeners which add or remove listeners during onClick
            // do not change the list being iterated.
            List<OnClickListener> toBeNotify = new ArrayList<OnClickListener>(clickListeners);
            for (OnClickListener l : toBeNotify) {
                if (l != null) {
                    l.onClick(v);
                }
            }
        }
    };

    private StatefulButtonPresenter presenter;

    /**
     * Shows the install state of the model's app and acts on a click (install, pause, resume,
     * upgrade, open), until unbind.
     */
    public void bind(Model model) {
        // Each call replaces the presenter with a new one bound to the model.
        presenter = new StatefulButtonPresenter(this);
        presenter.bind(model);
    }

    public void unbind() {
        // The presenter is only set by bind, so bind must come first.
        presenter.unbind();
    }

    public boolean isLightStyle() {
        return isLightStyle;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The first call always applies, even for equal text. After that, identical text is
        // skipped: setText("Open") twice updates the view once.
        if (!hadSetText || !TextUtils.equals(text, getText())) {
            hadSetText = true;
            super.setText(text, type);
        }
    }

}
