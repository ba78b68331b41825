/*
 * A web-view layout element whose text scale is stepped by zoom-in and zoom-out generic actions
 * and pushed into the page by calling the page's setSize JavaScript function. The scale is
 * remembered per channel: persistent elements store it in the LayoutElementValues singleton under
 * a key built from channelPrefix plus the channel number, others in the static scaleCache.
 * onRestoreLEState reads it back and reapplies it on a posted runnable, and onPageFinishedHook
 * reapplies it after each page load, so a reloaded page keeps its size.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.content.Context;
import android.util.SparseArray;
import android.webkit.WebView;

import com.ralvavan.dp.reader.layoutelements.LayoutElementValues;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.utils.ViewUtils;

/**
 * LayoutElement for changing text size
 */
public class LETextResizable extends LEWebView
{
    /**
     * Shared by every instance and keyed by channel number, so two non-persistent elements on the
     * same channel read and overwrite one scale.
     */
    public static SparseArray<Float> scaleCache = new SparseArray<Float>();

    public LETextResizable(Context context)
    {
        super(context);
    }

    /**
     * The text scale
     */
    public float textScale = 1;

    public final String channelPrefix = "LETextResizable.class-channel";

    @Override
    protected final void onPageFinishedHook(WebView view, String url)
    {
        super.onPageFinishedHook(view, url);
        setTextSize(textScale);
    }

    @Override
    public final void executeGenericAction(AveGenAction action)
    {
        super.executeGenericAction(action);

        // The bound is checked before the 0.1 step is applied, so the scale can end up to one step
        // past 3, or below 0.1 on zoom-out; the steps add up in float and need not land on exact
        // tenths.
        if (action.getTypeId().equals("action.zoomInText") && textScale < 3)
        {
            textScale += 0.1;
            setTextSize(textScale);
        }
        else if (action.getTypeId().equals("action.zoomOutText") && textScale > 0.1)
        {
            textScale -= 0.1;
            setTextSize(textScale);
        }
    }

    private void setTextSize(float scale)
    {
        // With no web view yet, nothing is sent to the page and nothing is stored.
        if (webView != null)
        {
            // The float is concatenated as Java prints it, so a scale of 1.1 sends setSize(1.1).
            ViewUtils.evaluateJavascript(webView, "setSize(" + scale + ")");

            if (_layoutElementDescription.isPersistent())
            {
                getContext();
                final LayoutElementValues values = LayoutElementValues.getInstance();
                // Stores the textScale field rather than the scale argument; every call in this
                // class passes textScale, so the two match.
                values.setLayoutElementValue(channelPrefix + this.getLayoutElementDescription().getChannel(), "scale", textScale);
            }
            else
            {
                scaleCache.put(getLayoutElementDescription().getChannel(), textScale);
            }
        }
    }

    @Override
    protected void onRestoreLEState()
    {       
        super.onRestoreLEState();
        
        if (!_layoutElementDescription.isPersistent())
        {
            // SparseArray.get returns null for a channel never stored, which leaves the current
            // scale in place.
            Float cachedScale = scaleCache.get(getLayoutElementDescription().getChannel());
            if (cachedScale != null)
            {
                textScale = cachedScale;
            }
        }
        else
        {
            getContext();
            final LayoutElementValues values = LayoutElementValues.getInstance();
            // The current scale serves as the default when no value is stored under this key.
            textScale = values.getLayoutElementValue(channelPrefix + this.getLayoutElementDescription().getChannel(), "scale", textScale);
        }

        // Applied through the view's message queue rather than during restore; setTextSize also
        // writes the restored value back to its store.
        post(new Runnable()
        {
            public void run()
            {
                setTextSize(textScale);
            }
        });
    }

    @Override
    protected boolean onSaveLEState()
    {
        return super.onSaveLEState();
    }

    @Override
    public final void executeAveActionFromJavascript(String aveActionAsXML)
    {
        super.executeAveActionFromJavascript(aveActionAsXML);
    }
}
