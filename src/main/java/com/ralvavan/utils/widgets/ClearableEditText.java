/*
 * Keeps the end compound drawable in step with the text through a TextWatcher, and treats touches
 * on that drawable's strip as presses of a clear button.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear button at its end, shown while it holds text; a tap on the button empties
 * the field.
 */
public class ClearableEditText extends EditText
{
    private final Drawable _clearDrawable;

    public ClearableEditText(Context context)
    {
        super(context);
        _clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) (24 * getResources().getDisplayMetrics().density + 0.5f);
        // setCompoundDrawables uses the drawable's own bounds, so they are set here: 24 dips,
        // which is 48 px at density 2.
        _clearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                updateClearButton();
            }
        });
        updateClearButton();
    }

    private void updateClearButton()
    {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot (index 2) changes; the other three keep whatever was set.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? _clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A touch counts as on the button when the button shows and x falls within its width left
        // of the right padding. All such touches are consumed, and the text clears only on
        // release.
        if (getCompoundDrawables()[2] != null && event.getX() >= getWidth() - getPaddingRight() - _clearDrawable.getBounds().width())
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                setText("");
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
